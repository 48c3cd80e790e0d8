/*
 * Shows the signed-in user's schedule around a selected day. One Calendar holds that day, and
 * every control changes it: the month arrows, the previous and next week labels, and the date
 * picker. Each then calls refreshDateText, which redraws the month and three Monday-to-Sunday
 * ranges and then calls loadData. loadData posts the user number and the day's time, and parses
 * the reply into a list of days, each with its schedule entries. The list feeds an
 * ExpandableListView whose groups are all expanded after every change, and group clicks are
 * consumed, so days never collapse. A header shows the total number of entries.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.DatePickerDialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PbWeek;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的排班
 */
@ContentView(R.layout.activity_pb_info)
public class PbInfoActivity extends BaseActivity{

    // 日期
    @ViewInject(R.id.dateTv)
    private TextView dateTv;

    /**
     * After a successful load, shows the total count of schedule entries across all returned days.
     */
    @ViewInject(R.id.pbInfoTv)
    private TextView pbInfoTv;

    // 上周时间
    @ViewInject(R.id.upWeekTv)
    private TextView upWeekTv;

    // 本周时间
    @ViewInject(R.id.nowWeekTv)
    private TextView nowWeekTv;

    // 下周时间
    @ViewInject(R.id.nextWeekTv)
    private TextView nextWeekTv;

    // 详情
    @ViewInject(R.id.dataElv)
    private ExpandableListView dataElv;

    // 适配器
    private DataElvAdapter dataElvAdapter;

    // 详情数据
    private ArrayList<PbWeek> pbWeeks;

    /**
     * The selected day; every navigation handler changes this one instance, and each load sends
     * its time.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的排班");

        calendar = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves back within the same
        // week, so a Sunday belongs to the week that began six days earlier.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        pbWeeks = new ArrayList<>();

        dataElvAdapter = new DataElvAdapter();

        dataElv.setAdapter(dataElvAdapter);

        refreshDateText();

        // Returning true consumes the group click, so the user cannot collapse the days that
        // notifyDataSetChanged expands.
        dataElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * Rebuilds every date label from calendar and then reloads, so each navigation handler only
     * has to change calendar and call this.
     */
    private void refreshDateText(){
        // 本月
        dateTv.setText(AppUtil.getTimeToString(calendar.getTimeInMillis(),"yyyy-MM"));

        // A separate copy is stepped through the three weeks, so the selected day itself is not
        // moved.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // 减成上周
        c.add(Calendar.WEEK_OF_YEAR, -1);
        // Jump to Monday of the previous week. For a selected Sunday S: one week back gives S-7,
        // and that week's Monday is S-13; adding 6 gives S-7.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        StringBuilder dateStringBuilder = new StringBuilder();

        dateStringBuilder.append("上周\n");
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        dateStringBuilder.append("-");
        // Adding to DAY_OF_WEEK adds days and rolls across months, e.g. a Monday on the 29th of a
        // 30-day month ends on the 5th of the next month.
        c.add(Calendar.DAY_OF_WEEK, 6);
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        upWeekTv.setText(dateStringBuilder.toString());


        // 上周加一天 本周
        c.add(Calendar.DAY_OF_WEEK, 1);
        dateStringBuilder.delete(0, dateStringBuilder.length());
        dateStringBuilder.append("本周\n");
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        dateStringBuilder.append("-");
        c.add(Calendar.DAY_OF_WEEK, 6);
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        nowWeekTv.setText(dateStringBuilder.toString());

        // 本周加一天 下周
        c.add(Calendar.DAY_OF_WEEK, 1);
        dateStringBuilder.delete(0, dateStringBuilder.length());
        dateStringBuilder.append("下周\n");
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        dateStringBuilder.append("-");
        c.add(Calendar.DAY_OF_WEEK, 6);
        dateStringBuilder.append(AppUtil.getTimeToString(c.getTimeInMillis(), "MM.dd"));
        nextWeekTv.setText(dateStringBuilder.toString());

        loadData();
    }

    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View view){
        // 上月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        refreshDateText();
    }

    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View view){
        // 下月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        refreshDateText();
    }

    @Event(R.id.upWeekTv)
    private void upWeekTvOnClick(View view){
        // 上周
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        refreshDateText();
    }

    @Event(R.id.nextWeekTv)
    private void nextWeekTvOnClick(View view){
        // 下周
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        refreshDateText();
    }

    @Event(R.id.dateTv)
    private void dateTvOnClick(View v){
        // 日期

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is passed
                // straight through; the time of day is kept.
                calendar.set(year, monthOfYear, dayOfMonth);
                refreshDateText();

                LogUtil.i("选择的日期为：" + AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy-MM-dd"));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void loadData(){

        // Empties the list and the view at once, so the previous range's days do not show while
        // the new request is pending.
        if(pbWeeks != null) {
            pbWeeks.clear();
            dataElvAdapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams(UrlPath.USER_SCHEDULE_LIST_URL);

        // user_no
        params.addBodyParameter("user_no", ((MyApplication)getApplication()).user.getUserNO());

        // 时间戳
        params.addBodyParameter("date", String.valueOf(AppUtil.getUnixTime(calendar.getTimeInMillis())));

        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("1".equals(jsonObject.optString("success",""))){

                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<PbWeek>>(){}.getType();
                        // This replaces the list object rather than filling it; the adapter reads
                        // the outer pbWeeks field on every call, so it sees the new list.
                        pbWeeks = gson.fromJson(jsonObject.getString("data"), type);


                        // 更新顶部数据统计
                        int allCount = 0;
                        for (PbWeek pbWeek : pbWeeks){
                            allCount += pbWeek.getScheduleInfos().size();
                        }

                        pbInfoTv.setText("本周已排 " + allCount + " 个班");

                        // Goes through the adapter override, which also expands each new group.
                        dataElvAdapter.notifyDataSetChanged();
                    }else{
                        toast(jsonObject.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });

        showProgressDialog("正在加载数据...", null, cancelable);
    }

    /**
     * Maps "1" to "6" to Monday through Saturday; any other value, such as "7" or "0", shows as
     * Sunday.
     */
    private String getWeek(String week){

        switch (week){
            case "1":
                return "周一";
            case "2":
                return "周二";
            case "3":
                return "周三";
            case "4":
                return "周四";
            case "5":
                return "周五";
            case "6":
                return "周六";
            default:
                return "周日";
        }

    }

    // ExpandableListView适配器
    private class DataElvAdapter extends BaseExpandableListAdapter{

        private LayoutInflater inflater;

        public DataElvAdapter() {
            super();
            inflater = LayoutInflater.from(PbInfoActivity.this);
        }

        /**
         * After a refresh, expands every group so all days always show their entries; together
         * with the group-click listener, they stay expanded.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for(int i = 0; i < pbWeeks.size(); i++){
                dataElv.expandGroup(i);
            }
        }

        // 获取组的个数
        @Override
        public int getGroupCount() {
            return pbWeeks.size();
        }

        // 获取每组Item的个数
        @Override
        public int getChildrenCount(int groupPosition) {
            return pbWeeks.get(groupPosition).getScheduleInfos().size();
        }

        // 获取组的对象
        @Override
        public Object getGroup(int groupPosition) {
            return pbWeeks.get(groupPosition);
        }

        // 获取Item的对象
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return pbWeeks.get(groupPosition).getScheduleInfos().get(childPosition);
        }

        // 获取组Id
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // 获取ItemID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 组和Item是否拥有稳定的ID
        @Override
        public boolean hasStableIds() {
            return true;
        }

        // 获取组视图
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
            // findViewById.
            GroupViewHolder groupViewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.listview_pb_info_group, parent, false);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.weekTv = (TextView) convertView.findViewById(R.id.weekTv);
                groupViewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                convertView.setTag(groupViewHolder);
            }else{
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The group header shows the weekday label and that day's date, separated by three
            // spaces.
            groupViewHolder.weekTv.setText(getWeek(pbWeeks.get(groupPosition).getWeek()) + "   "
                    + AppUtil.getUnixTimeToString(pbWeeks.get(groupPosition).getDate(), "yyyy-MM-dd"));
            // Despite its name, dateTv acts as the empty-day marker: it is hidden when the day has
            // entries and shown only when it has none.
            if(pbWeeks.get(groupPosition).getScheduleInfos().size() > 0){
                groupViewHolder.dateTv.setVisibility(View.GONE);
            }else{
                groupViewHolder.dateTv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        // 获取子目录视图
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.listview_pb_info_child, parent, false);

                childViewHolder = new ChildViewHolder();

                childViewHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                childViewHolder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
                childViewHolder.lineView2 = (TextView) convertView.findViewById(R.id.lineView2);
                childViewHolder.alertIv = (ImageView) convertView.findViewById(R.id.alertIv);

                convertView.setTag(childViewHolder);
            }else{
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }



            // The first line shows the work time and the post name separated by a tab; the second
            // line shows the point name.
            childViewHolder.timeTv.setText(pbWeeks.get(groupPosition).getScheduleInfos().get(childPosition).getWorkTime()
                    + "\t" + pbWeeks.get(groupPosition).getScheduleInfos().get(childPosition).getPostName());

            childViewHolder.addressTv.setText(pbWeeks.get(groupPosition).getScheduleInfos().get(childPosition).getPointName());

            // 最后一项隐藏分隔条
            if(childPosition == pbWeeks.get(groupPosition).getScheduleInfos().size() - 1){
                // INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the
                // same height as the others.
                childViewHolder.lineView2.setVisibility(View.INVISIBLE);
            }else{
                childViewHolder.lineView2.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        // 子Item是否可选中
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class GroupViewHolder{
        // 日期
        public TextView dateTv;
        // 星期
        public TextView weekTv;
    }

    private class ChildViewHolder{
        // 时间
        public TextView timeTv;
        // 地址
        public TextView addressTv;
        // 分隔条
        public TextView lineView2;
        // 警告图标
        public ImageView alertIv;
    }
}
