/*
 * Lets the user pick a year and a two-digit month on two non-cyclic wheels and hands the choice
 * back as strings. onCreate builds the months "01" to "12" and the years from 1990 through five
 * years past the current year. It also records the indexes that match the KEY_SEL_YEAR and
 * KEY_SEL_MONTH arguments. onViewCreated loads those lists into the wheels and scrolls each wheel
 * to its recorded index. The OK text passes the wheels' current strings to the listener from
 * setOnSelDateListener and then closes the dialog; the close icon only closes it.
 */
package com.cyvotix.ydcheckinginsystem.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.cyvotix.ydcheckinginsystem.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 汇总选择年月对话框
 *
 */
@ContentView(R.layout.fragment_summary_sel_month_dialog)
public class SummarySelMonthDialogFragment extends DialogFragment {

    @ViewInject(R.id.yearWv)
    private WheelView yearWv;

    private ArrayList<String> years;

    @ViewInject(R.id.monthWv)
    private WheelView monthWv;

    private ArrayList<String> months;

    private String selYear;

    private String selMonth;

    /**
     * Lower bound of the year list; the loop in onCreate advances this field itself, so afterwards
     * it holds maxYear + 1.
     */
    private int minYear = 1990;

    /**
     * Both indexes stay 0 when an argument is missing or matches no entry, so the wheels then
     * start at "1990" and "01".
     */
    private int selYearIndex;

    private int selMonthIndex;

    private OnSelDateListener onSelDateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selYear = getArguments().getString(KEY_SEL_YEAR);
        selMonth = getArguments().getString(KEY_SEL_MONTH);
        years = new ArrayList<>();
        months = new ArrayList<>(12);
        for (int i = 1; i < 13; i++) {
            // This makes "01" through "12".
            String monthStr = String.format("%02d", i);
            if (monthStr.equals(selMonth)) {
                selMonthIndex = i - 1;
            }
            months.add(monthStr);
        }
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int maxYear = currYear + 5;
        // True only if the clock reports a year before 1985; the list then holds just the current
        // year.
        if (minYear > maxYear) {
            years.add(String.valueOf(calendar.get(Calendar.YEAR)));
        } else {
            // j counts positions in years while minYear counts calendar years, so with current
            // year Y the list runs 1990 to Y+5 and a selected year of 1990+k is found at index k.
            for (int j = 0; minYear <= maxYear; minYear++, j++) {
                String yearStr = String.valueOf(minYear);
                if (yearStr.equals(selYear)) {
                    selYearIndex = j;
                }
                years.add(yearStr);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        yearWv.setAdapter(new ArrayWheelAdapter<>(years));
        yearWv.setCurrentItem(selYearIndex);
        yearWv.setCyclic(false);

        monthWv.setAdapter(new ArrayWheelAdapter<>(months));
        monthWv.setCurrentItem(selMonthIndex);
        monthWv.setCyclic(false);
    }

    @Event(R.id.closeIv)
    private void closeIvOnClick(View view) {
        dismiss();
    }

    @Event(R.id.okTv)
    private void okTvOnClick(View view) {
        // The values returned are the strings shown on the wheels, for example "03" rather than
        // the number 3.
        onSelDateListener.onSelDate(years.get(yearWv.getCurrentItem()), months.get(monthWv.getCurrentItem()));
        dismiss();
    }

    public void setOnSelDateListener(OnSelDateListener onSelDateListener) {
        this.onSelDateListener = onSelDateListener;
    }

    public interface OnSelDateListener {
        void onSelDate(String selYear, String selMonth);
    }

    /**
     * The caller's values must match the list format, a plain four-digit year and a zero-padded
     * month; anything else leaves that wheel at index 0.
     */
    public static final String KEY_SEL_YEAR = "KEY_SEL_YEAR";

    public static final String KEY_SEL_MONTH = "KEY_SEL_MONTH";
}
