/*
 * Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview.builder.TimePickerBuilder),
 * which no Maven registry here serves. Holds only the builder calls LeaveApplyActivity makes.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    /** year, month, day, hour, minute, second */
    public boolean[] type = {true, true, true, false, false, false};
    public String titleText = "";
    public int titleColor = Color.BLACK;
    public int titleBgColor = Color.WHITE;
    public int submitColor = 0xFF057DFF;
    public int cancelColor = 0xFF057DFF;
    public Calendar date = Calendar.getInstance();
    public boolean isDialog;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TimePickerBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public TimePickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    /**
     * Passes the builder itself to this stub's TimePickerView, whereas the library keeps its
     * options in a separate PickerOptions object and passes that.
     */
    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
