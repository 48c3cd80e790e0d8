/*
 * Keeps the selected month in one Calendar shared by all methods. The constructor inflates the
 * bar, wires both arrows and shows the current month. Each click moves the month by one, redraws
 * the label and passes getNowDate to the listener, if one is set.
 */
package com.cyvotix.ydcheckinginsystem.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 月份选择栏：上一月、当前月份文字、下一月。初始为当前月，每次切换后通知监听器。
 */
public class SelDateLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Starts at the present moment; clicks change only the day and the month, and the time of day
     * stays as it was.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextView dateTv;

    private OnDateChangerListener onDateChangerListener;

    public SelDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_sel_date, this);
        dateTv = (TextView) findViewById(R.id.selDateTv);
        findViewById(R.id.selDateUpTv).setOnClickListener(this);
        findViewById(R.id.selDateNextTv).setOnClickListener(this);
        showDate();
    }

    @Override
    public void onClick(View v) {
        // The day is set to 1 first, so moving from the 31st never skips a short month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Any view other than the up arrow counts as next. For example, Jan 31 becomes Jan 1 and
        // then Feb 1.
        calendar.add(Calendar.MONTH, v.getId() == R.id.selDateUpTv ? -1 : 1);
        showDate();
        if (onDateChangerListener != null) {
            onDateChangerListener.onDateChanger(getNowDate());
        }
    }

    private void showDate() {
        dateTv.setText(AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy年MM月"));
    }

    /**
     * 当前选中的月份（该月中的某一时刻）
     */
    public Date getNowDate() {
        // Before any click this is the present moment; after any click it falls on day 1 of the
        // shown month.
        return calendar.getTime();
    }

    public void setOnDateChangerListener(OnDateChangerListener onDateChangerListener) {
        this.onDateChangerListener = onDateChangerListener;
    }

    public interface OnDateChangerListener {
        void onDateChanger(Date nowDate);
    }
}
