/*
 * Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview.view.TimePickerView),
 * which no Maven registry here serves. An AlertDialog holding Android's DatePicker and/or TimePicker
 * (per the builder's type flags); its "确定" button hands the picked date to OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Builds a platform AlertDialog holding Android's DatePicker and TimePicker instead of the
 * library's wheel views. Any one of the first three type flags shows the whole date picker, and
 * any one of the last three shows the hour-and-minute picker, so the flags are not honoured one by
 * one.
 */
public class TimePickerView {
    private final TimePickerBuilder options;
    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private Calendar date;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        boolean[] type = options.type;
        LinearLayout content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        datePicker = type[0] || type[1] || type[2] ? new DatePicker(options.context) : null;
        timePicker = type[3] || type[4] || type[5] ? new TimePicker(options.context) : null;
        if (datePicker != null)
            content.addView(datePicker);
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            content.addView(timePicker);
        }
        setDate(options.date);

        TextView titleTv = new TextView(options.context);
        int pad = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        titleTv.setPadding(pad, pad, pad, pad);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(18);
        titleTv.setText(options.titleText);
        titleTv.setTextColor(options.titleColor);
        titleTv.setBackgroundColor(options.titleBgColor);

        dialog = new AlertDialog.Builder(options.context)
                .setCustomTitle(titleTv)
                .setView(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        options.listener.onTimeSelect(getPickedCalendar().getTime(), null);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        if (!options.isDialog)
            dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /** Sets the date the pickers show. */
    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        if (datePicker != null)
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(date.get(Calendar.MINUTE));
        }
    }

    /** The set date with the fields the pickers show replaced by their current values. */
    private Calendar getPickedCalendar() {
        Calendar cal = (Calendar) date.clone();
        if (datePicker != null)
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            cal.set(Calendar.MINUTE, timePicker.getMinute());
            // Seconds are always set to zero here, even when the type asks for them, whereas the
            // library's picker has a seconds wheel.
            cal.set(Calendar.SECOND, 0);
        }
        return cal;
    }

    public void show() {
        dialog.show();
        // The buttons sit on a bar in the title colour, so the caller's button colours show on it.
        ((View) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent()).setBackgroundColor(options.titleBgColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(options.submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(options.cancelColor);
    }
}
