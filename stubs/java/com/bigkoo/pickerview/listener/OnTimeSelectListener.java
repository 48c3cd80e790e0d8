/*
 * Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview.listener.OnTimeSelectListener),
 * which no Maven registry here serves. Holds only what the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** Called when the picker's confirm button is pressed, with the picked date. */
    void onTimeSelect(Date date, View v);
}
