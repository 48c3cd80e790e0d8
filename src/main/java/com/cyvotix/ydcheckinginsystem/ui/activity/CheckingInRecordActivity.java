/*
 * Shows the current user's schedule records for one month, with red counts of missed check-ins for
 * that month and for the last 30 days. calendar holds the selected month. The previous and next
 * arrows, the date picker and pull-to-refresh each update the header as needed and call loadData.
 * loadData clears the list and counts, cancels any pending request, then posts the user number and
 * the month's range. A successful response replaces checkInfos and sets the counts through
 * setUnCheckContent, and MyLvAdapter renders checkInfos, marking missing check-up or check-down
 * times in red.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.DatePickerDialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.CheckInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_checking_in_record)
public class CheckingInRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.dateTv)
    private TextView dateTv;//显示所选月份
    @ViewInject(R.id.unCheckingInTv)
    private TextView unCheckingInTv;//显示当月未考勤次数
    @ViewInject(R.id.unCheckingInTv30)
    private TextView unCheckingInTv30;//显示近30天未考勤次数
    @ViewInject(R.id.dataLv)
    private ListView dataLv;
    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;

    private MyLvAdapter myLvAdapter;
    private ArrayList<CheckInfo> checkInfos;
    private Calendar calendar;
    private int colorBlack3, colorRed3;
    /**
     * Handle of the request in flight. A newer loadData uses it to cancel that request before a
     * late reply for a previously selected month can overwrite the list.
     */
    private org.xutils.common.Callback.Cancelable cancelable;//请求引用，可取消请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((MyApplication) getApplication()).user.getTrueName() +
                AppUtil.originPlaceSuffix(((MyApplication) getApplication()).user.getOriginPlace()) + "的考勤记录");
        // Both colours are resolved once here and reused for every row and every count update.
        colorBlack3 = ContextCompat.getColor(CheckingInRecordActivity.this, R.color.text_black_3);
        colorRed3 = ContextCompat.getColor(CheckingInRecordActivity.this, R.color.text_red_3);
        // Starts at the current moment, so the first load covers the current month.
        calendar = Calendar.getInstance();
        refreshDateText();
        srl.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                loadData();
            }
        });
        // checkInfos must be non-null before the posted load runs and before the adapter counts
        // rows, because MyLvAdapter.getCount does not check for null.
        checkInfos = new ArrayList<>();
        myLvAdapter = new MyLvAdapter();
        dataLv.setAdapter(myLvAdapter);
    }

    //刷新日期显示
    private void refreshDateText() {
        dateTv.setText(AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy-MM"));
    }

    //上一月
    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View view) {
        // Moving to day 1 first makes the step a whole month whatever the current day. For
        // example, day 31 becomes day 1 and then day 1 of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        refreshDateText();
        srl.setRefreshing(true);
        loadData();
    }

    //下一月
    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View view) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        refreshDateText();
        srl.setRefreshing(true);
        loadData();
    }

    //日期点击弹出选择框
    @Event(R.id.dateTv)
    private void dateTvOnClick(View view) {
        // The dialog opens on the year, month and day currently held in calendar.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, like Calendar.MONTH, so they are stored as given.
                // Any picked day selects its whole month, because loadData always starts from day
                // 1.
                calendar.set(year, month, dayOfMonth);
                refreshDateText();
                LogUtil.i("选择的日期为：" + AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                srl.setRefreshing(true);
                loadData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    //设置未考勤文字
    private void setUnCheckContent(int unCheckScheduleCountMonth, int unCheckScheduleCount30) {
        SpannableString stringMonth30 = new SpannableString("近30天有 " + unCheckScheduleCount30);
        // Offset 6 is the length of the "近30天有 " prefix, so only the number is red. For a count of
        // 3 the text is "近30天有 3" and the span covers index 6 to 7. The suffix is appended after
        // setText, so it stays in the default colour.
        stringMonth30.setSpan(new ForegroundColorSpan(colorRed3), 6, stringMonth30.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        unCheckingInTv30.setText(stringMonth30);
        unCheckingInTv30.append(" 次未考勤");

        SpannableString stringMonth = new SpannableString("当月有 " + unCheckScheduleCountMonth);
        // Same pattern with a 4-character prefix, so only the monthly count is coloured.
        stringMonth.setSpan(new ForegroundColorSpan(colorRed3), 4, stringMonth.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        unCheckingInTv.setText(stringMonth);
        unCheckingInTv.append(" 次未考勤");
    }

    //在布局中递归查找 DatePicker
    private DatePicker findDatePicker(ViewGroup group) {
        // Searches depth-first and returns the first DatePicker it finds. A null group, or a tree
        // without one, gives null.
        if (group != null) {
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                }
                if (child instanceof ViewGroup) {
                    DatePicker picker = findDatePicker((ViewGroup) child);
                    if (picker != null) {
                        return picker;
                    }
                }
            }
        }
        return null;
    }

    //加载数据
    private void loadData() {
        // Counts and list are cleared before the request, so a failed load leaves an empty screen
        // rather than the previous month's data.
        setUnCheckContent(0, 0);
        if (checkInfos != null) {
            checkInfos.clear();
            myLvAdapter.notifyDataSetChanged();
        }
        //取消上一次未完成的请求
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
        RequestParams checkParams = new RequestParams(UrlPath.CHECK_LIST_URL);
        checkParams.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        // A separate Calendar is used so the month range can be built without moving the selected
        // date held in calendar.
        Calendar t = Calendar.getInstance();
        t.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // t now holds day 1 of the selected month, which is the start of the range.
        t.set(Calendar.DAY_OF_MONTH, 1);
        checkParams.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(
                AppUtil.weeHours(t.getTime(), 0).getTime())));
        // Adding one month and then subtracting one day lands on the last day of the same month.
        // For a 30-day month, day 1 goes to day 1 of the next month and back to day 30.
        t.add(Calendar.MONTH, 1);
        t.add(Calendar.DAY_OF_MONTH, -1);
        // The end bound applies weeHours with offset 1 to that last day, while the start bound
        // applies offset 0 to the first.
        checkParams.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(
                AppUtil.weeHours(t.getTime(), 1).getTime())));
        //注意保存请求句柄
        cancelable = x.http().post(checkParams, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("success", ""))) {
                        JSONObject data = json.getJSONObject("data");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<CheckInfo>>() {
                        }.getType();
                        // The list is replaced rather than filled. The null check below protects
                        // the adapter when ScheduleInfos is JSON null, which Gson turns into null.
                        checkInfos = gson.fromJson(data.getString("ScheduleInfos"), listType);
                        if (checkInfos == null) {
                            checkInfos = new ArrayList<>();
                        }
                        // getInt throws JSONException if either count is missing. That goes to the
                        // catch, which shows the default failure text.
                        setUnCheckContent(data.getInt("UnCheckScheduleCount_Month"), data.getInt("UnCheckScheduleCount"));
                        myLvAdapter.notifyDataSetChanged();
                    } else {
                        toast(json.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Reached after success, server-reported failure and parse failure alike, so the
                // spinner stops on every response.
                srl.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                srl.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int
                dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // month starts at 0, so 1 is added for the title; for example, 0 is shown as month 1.
            setTitle(year + "年" + (month + 1) + "月");
        }
    }

    //当前页面列表适配器
    private class MyLvAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(CheckingInRecordActivity.this);

        public MyLvAdapter() {
        }

        @Override
        public int getCount() {
            // There is no null check here; it relies on checkInfos being set in onCreate and never
            // being set to null after a load.
            return checkInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return checkInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_checkingin_record, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleInfoTv = (TextView) convertView.findViewById(R.id.titleInfoTv);
                viewHolder.postNameTv = (TextView) convertView.findViewById(R.id.postNameTv);
                viewHolder.workTimeTv = (TextView) convertView.findViewById(R.id.workTimeTv);
                viewHolder.checkUpTimeTv = (TextView) convertView.findViewById(R.id.checkUpTimeTv);
                viewHolder.checkDownTime = (TextView) convertView.findViewById(R.id.checkDownTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The title line joins the record's start time, formatted as a date, with its point
            // name.
            viewHolder.titleInfoTv.setText(AppUtil.getUnixTimeToString(checkInfos.get(position).getStartTime(), "yyyy/MM/dd") +
                    "      " + checkInfos.get(position).getPointName());
            viewHolder.postNameTv.setText(checkInfos.get(position).getPostName());
            viewHolder.workTimeTv.setText(checkInfos.get(position).getWorkTime());
            // The text colour is set in both branches because a recycled row may still carry red
            // or black from an earlier record.
            if (checkInfos.get(position).getCheckUpTime() > 0) {
                viewHolder.checkUpTimeTv.setTextColor(colorBlack3);
                viewHolder.checkUpTimeTv.setText(AppUtil.getUnixTimeToString(checkInfos.get(position).getCheckUpTime(),
                        "yyyy/MM/dd HH:mm:ss"));
            } else {
                viewHolder.checkUpTimeTv.setTextColor(colorRed3);
                viewHolder.checkUpTimeTv.setText("未签到");
            }
            if (checkInfos.get(position).getCheckDownTime() > 0) {
                viewHolder.checkDownTime.setTextColor(colorBlack3);
                viewHolder.checkDownTime.setText(AppUtil.getUnixTimeToString(checkInfos.get(position).getCheckDownTime(),
                        "yyyy/MM/dd HH:mm:ss"));
            } else {
                viewHolder.checkDownTime.setTextColor(colorRed3);
                viewHolder.checkDownTime.setText("未签到");
            }
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView titleInfoTv;
        public TextView postNameTv;
        public TextView workTimeTv;
        public TextView checkUpTimeTv;
        public TextView checkDownTime;
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
