/*
 * A modal dialog for picking a month between two instants, with a year list on one side and that
 * year's months on the other. onCreate reads startDate, endDate and selYear from the arguments,
 * fills yearList from the start year through the end year, and works out the dialog size.
 * setMonthList rebuilds the month list for selYear by stepping the shared Calendar selCal through
 * the year. Choosing a year highlights it and refills the months; choosing a month passes its
 * MyDate to the OnSelDateListener and closes the dialog.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.MyDate;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择工时日期查询Dialog
 */

@ContentView(R.layout.fragment_sel_working_hours_date_dialog)
public class SelWorkingHoursDateDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.yearLv)
    private ListView yearLv;
    @ViewInject(R.id.monthLv)
    private ListView monthLv;
    private YearLvAdapter yearLvAdapter;
    private MonthLvAdapter monthLvAdapter;
    private int screenWidth;
    private int screenHeight;
    private ArrayList<Integer> yearList;
    private ArrayList<MyDate> myDates;
    //当前选中的年
    private int selYear;
    /**
     * Shared by onCreate and setMonthList. It is left at startDate, so its day and time of day
     * come from startDate; setMonthList changes only the year, month and day.
     */
    private Calendar selCal;
    private OnSelDateListener onSelDateListener;
    private long startDate;
    private long endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "选择查看工时日期对话框";
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //对话框为屏幕宽、高的5分之4 5之3
        screenWidth = dm.widthPixels / 5 * 4;
        screenHeight = dm.heightPixels / 5 * 3;

        startDate = getArguments().getLong("startDate");
        endDate = getArguments().getLong("endDate");
        // The year whose months show first and which is highlighted; the highlight only appears if
        // it is one of the years in yearList.
        selYear = getArguments().getInt("selYear");
        selCal = Calendar.getInstance();
        selCal.setTimeInMillis(endDate);
        int selMaxYear = selCal.get(Calendar.YEAR);
        selCal.setTimeInMillis(startDate);
        //初始化年份集合
        yearList = new ArrayList<>();
        //根据开始的年份顺序地往集合中加入年份，直到大于结束的年份
        for (int i = selCal.get(Calendar.YEAR); i <= selMaxYear; i++) {
            yearList.add(i);
        }

        yearLvAdapter = new YearLvAdapter();

        //初始化某一年的月份数据集合
        myDates = new ArrayList<>();
        monthLvAdapter = new MonthLvAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //让Dialog显示不显示标题默认样式
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //设置Dialog背景并使Dialog中布局完全显示
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        //设置点击外部不关闭对话框
        getDialog().setCanceledOnTouchOutside(false);
        //设置对话框不可取消
        setCancelable(false);
        // Being uncancelable and ignoring outside touches, the dialog closes only through clearTv
        // or a month pick.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yearLv.setAdapter(yearLvAdapter);
        monthLv.setAdapter(monthLvAdapter);
        // Runs after both adapters are attached, so the first month list for the initial selYear
        // is shown at once.
        setMonthList();

        yearLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected year does nothing, so the month list is not rebuilt
                // needlessly.
                if (selYear != yearList.get(position)) {
                    selYear = yearList.get(position);
                    yearLvAdapter.notifyDataSetChanged();
                    setMonthList();
                }
            }
        });
        monthLv.setOnItemClickListener(this);
    }

    /**
     * 设置某一年的月份数据
     */
    private void setMonthList() {
        myDates.clear();

        // selCal's day is startDate's, as every call ends on December.
        int day = selCal.get(Calendar.DAY_OF_MONTH);
        selCal.set(Calendar.YEAR, selYear);
        selCal.set(Calendar.MONTH, Calendar.JANUARY);

        // For each month, the candidate has the chosen year and month with startDate's day (the
        // month's last day when the month is shorter) and time. It is kept only if it lies within
        // [startDate, endDate]. The start month always qualifies, and the end month only if that
        // day and time is not later than endDate.
        for (int i = 0; i < 12; i++) {
            // Resetting the day to 1 before changing the month stops overflow. With day 31, moving
            // into February would otherwise roll the date into March.
            selCal.set(Calendar.DAY_OF_MONTH, 1);
            selCal.set(Calendar.MONTH, i);
            // Clamps to the month's length, so a start day of 31 becomes 30 in April and 28 or 29
            // in February.
            selCal.set(Calendar.DAY_OF_MONTH, Math.min(day, selCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            //满足日期范围内才添加
            if (selCal.getTimeInMillis() >= startDate
                    && selCal.getTimeInMillis() <= endDate) {
                // The month stored in MyDate is Calendar's zero-based value, so January is 0;
                // MonthLvAdapter adds 1 for display.
                myDates.add(new MyDate(selCal.get(Calendar.YEAR), selCal.get(Calendar.MONTH)
                        , selCal.get(Calendar.DAY_OF_MONTH), selCal.getTimeInMillis()));
            }
        }
        monthLvAdapter.notifyDataSetChanged();
    }

    /**
     * 关闭对话框按钮点击后
     *
     * @param v
     */
    @Event(R.id.clearTv)
    private void clearTvOnClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSelDateListener != null) {
            // The listener is optional, and the dialog closes whether or not one is set.
            onSelDateListener.onSelDate(myDates.get(position));
        }
        //点击事件的回调关闭对话框
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置对话框大小
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Applied in onStart, when the dialog's window exists and is about to show, so the
        // computed size replaces the layout's default.
        params.width = screenWidth;
        params.height = screenHeight;
        getDialog().getWindow().setAttributes(params);
    }

    public void setOnSelDateListener(OnSelDateListener onSelDateListener) {
        this.onSelDateListener = onSelDateListener;
    }

    /**
     * 选择器回调接口
     */
    public interface OnSelDateListener {
        void onSelDate(MyDate date);
    }

    @ResId(R.layout.listview_sel_year_month)
    private class YearLvAdapter extends BaseListViewAdapter<Integer> {
        public YearLvAdapter() {
            super(getActivity(), yearList);
        }

        @Override
        public void convert(BaseViewHolder holder, Integer year, int position) {
            TextView dateTv = holder.getView(R.id.dateTv);
            dateTv.setText(year + "年");
            if (selYear == year) {
                //当为选中年时显示蓝色背景
                dateTv.setBackgroundResource(R.color.bg_blue_1);
            } else {
                dateTv.setBackgroundResource(R.color.transparent);
            }
        }
    }

    @ResId(R.layout.listview_sel_year_month)
    private class MonthLvAdapter extends BaseListViewAdapter<MyDate> {
        public MonthLvAdapter() {
            super(getActivity(), myDates);
        }

        @Override
        public void convert(BaseViewHolder holder, MyDate myDate, int position) {
            TextView dateTv = holder.getView(R.id.dateTv);
            // Turns the zero-based month into its display form, so 0 is shown as "1月".
            dateTv.setText(myDate.getMonth() + 1 + "月");
        }
    }
}
