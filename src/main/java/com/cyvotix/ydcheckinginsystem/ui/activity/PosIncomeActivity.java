/*
 * Shows working hours by month. Startup calls loadTimeInterval, which stores the range that can be
 * queried in milliseconds, points selCal at the end of that range, and then calls commonLoadData.
 * commonLoadData fetches the days of selCal's year and month into dayHourses. Tapping the date
 * opens SelWorkingHoursDateDialogFragment limited to the stored range, and its onSelDate callback
 * moves selCal and reloads. Tapping a day opens WorkingHoursInfoActivity with that day's date and
 * items. The order matters: commonLoadData and the date dialog both read selCal, which exists only
 * after the range has loaded.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.MyDate;
import com.cyvotix.ydcheckinginsystem.beans.WorkingHoursSchedule;
import com.cyvotix.ydcheckinginsystem.ui.fragment.SelWorkingHoursDateDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 工资查看：先取可查询的时间范围，再按月列出每天的工时，点某天查看当天的工时明细。
 */
@ContentView(R.layout.activity_pos_income)
public class PosIncomeActivity extends BaseActivity implements SelWorkingHoursDateDialogFragment.OnSelDateListener {

    @ViewInject(R.id.dateTv)
    private TextView dateTv;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    // 可查询的时间范围（毫秒），未加载时为0
    private long startDate;
    /**
     * An endDate of zero or less means the range has not loaded yet, and dateTvOnClick tests this.
     */
    private long endDate;
    // 当前查看的月份
    private Calendar selCal;
    /**
     * This is the list object held by LvAdapter and the item click handler. It is changed in
     * place, never reassigned.
     */
    private ArrayList<DayHours> dayHourses;
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("工资查看");

        dayHourses = new ArrayList<>();
        lvAdapter = new LvAdapter(dayHourses);
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DayHours dayHours = dayHourses.get(position);
                Calendar cal = Calendar.getInstance();
                // Date is unix seconds, multiplied in long arithmetic to get milliseconds. For
                // example, 1,700,000,000 becomes 1,700,000,000,000.
                cal.setTimeInMillis(dayHours.Date * 1000);
                Intent intent = new Intent(PosIncomeActivity.this, WorkingHoursInfoActivity.class);
                // MyDate gets Calendar's 0-based month unchanged, along with the day's time in
                // milliseconds.
                intent.putExtra("myDate", new MyDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), cal.getTimeInMillis()));
                // The day's items are passed unchanged, so the detail page works from the same
                // entries that were summed for this row.
                intent.putParcelableArrayListExtra("workingHoursSchedules", dayHours.ItemList);
                animStartActivity(intent);
            }
        });

        loadTimeInterval();
    }

    @Event(R.id.dateTv)
    private void dateTvOnClick(View view) {
        // Until the range loads, selCal is null and both bounds are 0. A tap then retries loading
        // the range instead of opening the dialog.
        if (endDate <= 0) {
            loadTimeInterval();
            return;
        }
        SelWorkingHoursDateDialogFragment dialogFragment = new SelWorkingHoursDateDialogFragment();
        Bundle args = new Bundle();
        args.putLong("startDate", startDate);
        args.putLong("endDate", endDate);
        // Only the year of the viewed month is passed as the initial selection. The range bounds
        // limit what can be picked.
        args.putInt("selYear", selCal.get(Calendar.YEAR));
        dialogFragment.setArguments(args);
        dialogFragment.setOnSelDateListener(this);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    @Override
    public void onSelDate(MyDate date) {
        // selCal moves to the chosen date's time in milliseconds. commonLoadData then uses only
        // its year and month.
        selCal.setTimeInMillis(date.getTime());
        commonLoadData();
    }

    /**
     * 加载可查询工时的时间范围，默认查看范围内最后一个月
     */
    private void loadTimeInterval() {
        RequestParams params = new RequestParams(UrlPath.CHECK_WAGES_TIME_INTERVAL_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                // Dismissed first, because a success calls commonLoadData, which opens its own
                // progress dialog.
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The server's seconds become milliseconds. For example, a StartTime of
                        // 1,600,000,000 is stored as 1,600,000,000,000.
                        startDate = data.getLong("StartTime") * 1000;
                        endDate = data.getLong("EndTime") * 1000;
                        // selCal is created here, before commonLoadData, which reads it straight
                        // away.
                        selCal = Calendar.getInstance();
                        // Starts at the month that contains the end of the range, so the latest
                        // month is shown first.
                        selCal.setTimeInMillis(endDate);
                        commonLoadData();
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
            }

            @Override
            public void onClearLoadBar() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @Override
    public void commonLoadData() {
        // The header shows the selected month before the request, so it changes even if the load
        // fails.
        dateTv.setText(AppUtil.getTimeToString(selCal.getTimeInMillis(), "yyyy年MM月"));
        // The previous month's rows are cleared before the request, so a failed load shows no rows
        // rather than another month's hours.
        dayHourses.clear();
        lvAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(UrlPath.CHECK_WAGES_WAGES_LIST_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("year", String.valueOf(selCal.get(Calendar.YEAR)));
        // Calendar.MONTH is 0-based, so adding 1 sends 1 to 12. A selCal in March has MONTH 2 and
        // sends "3".
        params.addBodyParameter("month", String.valueOf(selCal.get(Calendar.MONTH) + 1));
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        // The TypeToken captures ArrayList<DayHours> so Gson builds DayHours
                        // objects and not untyped maps.
                        Type type = new TypeToken<ArrayList<DayHours>>() {
                        }.getType();
                        ArrayList<DayHours> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        if (list != null) {
                            dayHourses.addAll(list);
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful load, so no empty
                        // text shows while the first request is pending.
                        lv.setEmptyView(emptyTv);
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onClearLoadBar() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    /**
     * 某一天的工时：Date为当天的unix时间（秒），ItemList为当天的班次工时
     */
    private static class DayHours {
        /**
         * Gson fills this field by its exact name from the "Date" key, so renaming the field
         * breaks parsing.
         */
        long Date;
        /**
         * Gson fills this from the "ItemList" key. Its elements go to the detail page as
         * Parcelables.
         */
        ArrayList<WorkingHoursSchedule> ItemList;
    }

    @ResId(R.layout.listview_pos_income)
    private class LvAdapter extends BaseListViewAdapter<DayHours> {

        public LvAdapter(List<DayHours> list) {
            super(PosIncomeActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, DayHours dayHours, int position) {
            TextView dateTv = holder.getView(R.id.dateTv);
            TextView hoursTv = holder.getView(R.id.hoursTv);
            // The E in the pattern appends the weekday name after the date.
            dateTv.setText(AppUtil.getUnixTimeToString(dayHours.Date, "yyyy/MM/dd(E)"));
            // 与工时明细页相同：无法解析的工时按0计算
            float totalHours = 0;
            // Sums each item's getHour text as a float. For example, items "8", "4.5" and "x" give
            // 12.5, because the unparsable one adds nothing; a null also throws and is skipped.
            for (int i = 0; i < dayHours.ItemList.size(); i++) {
                try {
                    totalHours += Float.valueOf(dayHours.ItemList.get(i).getHour());
                } catch (Exception ex) {
                    //工时无法解析时按0计算
                }
            }
            // Float concatenation keeps one decimal place for whole totals, so 8 hours displays as
            // 8.0.
            hoursTv.setText("工时：" + totalHours + "小时");
        }
    }
}
