/*
 * Shows the team's check-in records for one day at one point. onCreate reads the chosen day and
 * point from the launching Intent, shows the date with its weekday and posts a first loadData
 * call. Pull-to-refresh calls loadData again. loadData posts the user number, point number and a
 * day range to the server, and a successful response replaces checkInfos, which LvAdapter reads to
 * build each row. The refresh spinner is turned off on every way the request can finish.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.CheckInfo;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_checking_in_log)
public class CheckingInLogActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Epoch milliseconds of the day to show, passed in by the caller under "selDate". It is used
     * for the request range, the header and the date line of every row.
     */
    private long selDate;
    private PointInfo pointInfo;
    @ViewInject(R.id.dateTv)
    private TextView dateTv;//显示所选日期及星期
    @ViewInject(R.id.myLv)
    private ListView myLv;//日志显示列表
    /**
     * Null until the first successful load; each later success replaces it whole rather than
     * changing it in place.
     */
    private ArrayList<CheckInfo> checkInfos;
    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;

    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("全队出勤记录");
        // Both extras are required, because the header, the request and the rows all depend on
        // selDate and pointInfo.
        selDate = getIntent().getExtras().getLong("selDate");
        pointInfo = getIntent().getExtras().getParcelable("point");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selDate);
        // The weekday comes from Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday),
        // and getWeekStr turns it into text.
        dateTv.setText(AppUtil.getTimeToString(selDate, "yyyy-MM-dd") + "   " + getWeekStr(calendar.get(Calendar.DAY_OF_WEEK)));
        srl.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        // Posting delays the first load until the view is attached, so the spinner can show. It
        // also runs after onCreate returns, and by then lvAdapter below has been set.
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                loadData();
            }
        });

        lvAdapter = new LvAdapter();
        myLv.setAdapter(lvAdapter);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    //加载数据
    private void loadData() {
        RequestParams logParams = new RequestParams(UrlPath.CHECK_LIST_DUIZHANG_URL);
        logParams.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        Date selectDate = new Date(selDate);
        // The range bounds come from AppUtil.weeHours with offsets 0 and 1 applied to the selected
        // day. AppUtil.getUnixTime converts them, and they are sent as decimal strings.
        logParams.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(selectDate, 0).getTime())));
        logParams.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(selectDate, 1).getTime())));
        logParams.addBodyParameter("point_no", pointInfo.getPointNO());
        x.http().post(logParams, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a "success" value of exactly "1" counts as success. Anything else,
                    // including a missing field, shows the server's msg or the default failure
                    // text.
                    if ("1".equals(json.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<CheckInfo>>() {
                        }.getType();
                        checkInfos = gson.fromJson(json.getString("data"), listType);
                        lvAdapter.notifyDataSetChanged();
                    } else {
                        toast(json.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // This runs after both the success branch and the JSONException catch, so the
                // spinner stops whatever the response body held.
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

    //格式化签到时间，无记录时返回提示文字
    private String getCheckingInStr(long time) {
        // A time of zero or less means no check-in was recorded.
        if (time > 0) {
            return AppUtil.getUnixTimeToString(time, "yyyy-MM-dd HH:mm:ss");
        } else {
            return "无记录";
        }
    }

    //获取星期字符串
    private String getWeekStr(int week) {
        switch (week) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            // Saturday is handled by default, so any value outside 1 to 6 is also shown as
            // Saturday.
            default:
                return "周六";
        }
    }

    private class LvAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(CheckingInLogActivity.this);

        @Override
        public int getCount() {
            // Returning 0 while checkInfos is null keeps getItem and getView from being called
            // before the first load.
            return checkInfos == null ? 0 : checkInfos.size();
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
            LvViewHolder viewHolder;
            // Each row is inflated once and its views are cached in an LvViewHolder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_work_record, parent, false);
                viewHolder = new LvViewHolder();
                viewHolder.postInfoTv = (TextView) convertView.findViewById(R.id.postInfoTv);
                viewHolder.personNameTv = (TextView) convertView.findViewById(R.id.personNameTv);
                viewHolder.workInfoTv = (TextView) convertView.findViewById(R.id.workInfoTv);
                viewHolder.lineView1 = (TextView) convertView.findViewById(R.id.lineView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LvViewHolder) convertView.getTag();
            }
            // The date line uses selDate rather than a time from the record, since every record
            // belongs to the selected day.
            viewHolder.postInfoTv.setText(checkInfos.get(position).getPostName() + "\n" +
                    AppUtil.getTimeToString(selDate, "yyyy-MM-dd") + "\n" +
                    checkInfos.get(position).getWorkTime());
            viewHolder.personNameTv.setText(checkInfos.get(position).getTrueName() +
                    AppUtil.originPlaceSuffix(checkInfos.get(position).getOriginPlace()));
            viewHolder.workInfoTv.setText("上班：" + getCheckingInStr(checkInfos.get(position).getCheckUpTime()) +
                    "\n下班：" + getCheckingInStr(checkInfos.get(position).getCheckDownTime()));
            // The divider is hidden only on the last row. Setting VISIBLE in the other case is
            // needed because a recycled row may have been the last row earlier.
            if (position == checkInfos.size() - 1) {
                viewHolder.lineView1.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.lineView1.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class LvViewHolder {
        TextView postInfoTv;
        TextView personNameTv;
        TextView workInfoTv;
        TextView lineView1;
    }
}
