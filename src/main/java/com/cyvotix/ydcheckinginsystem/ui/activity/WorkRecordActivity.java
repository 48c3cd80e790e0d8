/*
 * Shows one station's team attendance record: a six-week, Monday-first month grid, required versus
 * actual check-in counts for the selected day, and the list of people the server returns for that
 * day. Changing the month goes through getDates, and changing the station goes through
 * onItemChoice; both lead to getCalendarData, which posts year, month and point number, marks the
 * returned days and then chains into loadData for the selected day. Tapping a day in the shown
 * month calls loadData alone. The calendar field is shared state: it holds the selected day,
 * drives the grid highlight, both requests and the list rows, and keeps the time of day it was
 * created with. pointIndex picks the station in pointInfos for every request.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.AbsenteeismInfo;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.ui.dialog.AppSingleChoiceDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.view.MyGridView;
import com.cyvotix.ydcheckinginsystem.ui.view.MyListView;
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

@ContentView(R.layout.activity_work_record)
public class WorkRecordActivity extends BaseActivity implements AppSingleChoiceDialogFragment.OnItemChoiceListener<PointInfo> {

    @ViewInject(R.id.dateTv)
    private TextView dateTv;
    @ViewInject(R.id.checkingInInfoTv)
    private TextView checkingInInfoTv;
    @ViewInject(R.id.calGv)
    private MyGridView calGv;
    @ViewInject(R.id.myLv)
    private MyListView myLv;
    @ViewInject(R.id.unCheckingInTv)
    private TextView unCheckingInTv;
    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;

    //当前时间
    private long nowTime;
    //选择的日期
    private Calendar calendar;
    //临时使用的日期
    private Calendar tmpCal;
    /**
     * Millisecond timestamps of the 42 grid cells, rebuilt by getDates; the grid adapter and the
     * click handler both index it by cell position.
     */
    private GvAdapter gvAdapter;
    private ArrayList<Long> dates;
    private LvAdapter lvAdapter;
    /**
     * Rows for the selected day. loadData replaces this list rather than filling it, which works
     * because LvAdapter reads the field on every call instead of keeping its own reference.
     */
    private ArrayList<AbsenteeismInfo> absenteeismInfos;

    private ArrayList<PointInfo> pointInfos;
    /**
     * Index into pointInfos of the current station; it starts at 0, so the extras list must hold
     * at least one entry.
     */
    private int pointIndex=0;

    /**
     * Day-of-month strings for the shown month that get a red dot. Each cell is matched with
     * String.valueOf(day), so an entry must read like "5" to mark day 5.
     */
    private ArrayList<String> calStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("全队出勤记录");

        setToolsTvText("更换驻点");
        setToolsTvEnabled(true);

        // The same list is handed to the choice dialog, so the index that comes back in
        // onItemChoice points into it.
        pointInfos=getIntent().getExtras().getParcelableArrayList("pointInfos");
        pointNameTv.setText(pointInfos.get(pointIndex).getPointName());
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSingleChoiceDialogFragment.showDialog(getSupportFragmentManager(), "选择驻点", pointInfos, -1,WorkRecordActivity.this);
            }
        });

        calStr=new ArrayList<>();

        // initDate must run before the adapters and getDates, because both read calendar and
        // dates; getDates also starts the first network load.
        initDate();
        gvAdapter = new GvAdapter();
        calGv.setAdapter(gvAdapter);

        absenteeismInfos=new ArrayList<>();
        lvAdapter = new LvAdapter();
        myLv.setAdapter(lvAdapter);

        //显示日期数据
        getDates();
        // tmpCal is only read in the click listener below, so creating it after the first getDates
        // call is enough.
        tmpCal = Calendar.getInstance();
        tmpCal.setFirstDayOfWeek(Calendar.MONDAY);

        //日期点击事件
        calGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tmpCal.setTimeInMillis(dates.get(position));
                // Only cells of the selected month react, and taps on leading or trailing days of
                // neighbouring months are ignored. Comparing MONTH alone is enough because a
                // 42-day window cannot reach the same month of another year.
                if (tmpCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                    // Copying the cell's millis keeps calendar equal to one dates entry, which is
                    // what GvAdapter's equality check highlights. The dots are not fetched again
                    // because the month is unchanged.
                    calendar.setTimeInMillis(tmpCal.getTimeInMillis());
                    gvAdapter.notifyDataSetChanged();
                    loadData();
                }
            }
        });
    }

    private void initDate() {
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        nowTime = calendar.getTimeInMillis();
        dates = new ArrayList<>();
    }

    //设置头部数据
    private void setViewText() {
        dateTv.setText(AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy-MM"));
    }

    private void setViewText(String needCount, String checkedInCount, String unCheckedCount) {
        checkingInInfoTv.setText("需考勤：" + needCount + "人      实考勤：" + checkedInCount + "人");
        unCheckingInTv.setText("上下班未打卡（" + unCheckedCount + "人）");
    }

    //获取日期集合
    private void getDates() {
        dates.clear();
        setViewText();
        //当前月的开始时间
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(calendar.getTimeInMillis());
        // Setting day 1 keeps the time of day, so every cell built below shares calendar's clock
        // time.
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        //当月1号星期几
        int dayOfWeek1 = calendar1.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2, so Sunday becomes 8 and counts as the last day
        // of a Monday-first week. Example: a month starting on Sunday gives 8 - 2 = 6, so the grid
        // starts six days earlier; a Wednesday start (4) steps back 2.
        if (dayOfWeek1 < Calendar.MONDAY) {
            dayOfWeek1 += 7;
        }
        //星期一
        int targetDayOfWeek = Calendar.MONDAY;
        int diffDayOfWeek = dayOfWeek1 - targetDayOfWeek;
        calendar1.add(Calendar.DAY_OF_MONTH, -diffDayOfWeek);
        // 42 cells are six full weeks, which is enough for a 31-day month after a leading offset
        // of up to 6 days.
        for (int i = 0; i < 42; i++) {
            dates.add(calendar1.getTimeInMillis());
            calendar1.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Fetching the dots again also reloads the selected day, through getCalendarData's chain
        // into loadData.
        getCalendarData();
    }

    /**
     * 上一月
     */
    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View view) {
        // add(MONTH) clamps the day when it has to. For example, 31 March moved back one month
        // becomes the last day of February, and that day stays selected.
        calendar.add(Calendar.MONTH, -1);
        getDates();
    }

    /**
     * 下一月
     */
    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View view) {
        calendar.add(Calendar.MONTH, 1);
        getDates();
    }

    @Event(R.id.checkingInRecordTv)
    private void checkingInRecordTvOnClick(View view){
        Intent intent=new Intent(this,CheckingInLogActivity.class);
        // The selected day is passed as millis that include calendar's time of day, together with
        // the current PointInfo.
        intent.putExtra("selDate",calendar.getTimeInMillis());
        intent.putExtra("point",pointInfos.get(pointIndex));
        animStartActivity(intent);
    }

    //更换驻点
    @Override
    public void onItemChoice(int index, PointInfo itemData) {
        // The month and the selected day are kept, and only the station changes before the data is
        // fetched again.
        pointIndex=index;
        pointNameTv.setText(itemData.getPointName());
        getCalendarData();
    }

    //请求日历点数据
    private void getCalendarData(){
        // Dots, counts and the list are cleared before the request, so a failure leaves nothing
        // from the previous station or month on screen.
        calStr.clear();
        setViewText("0","0","0");
        gvAdapter.notifyDataSetChanged();

        absenteeismInfos.clear();
        lvAdapter.notifyDataSetChanged();

        RequestParams params=new RequestParams(UrlPath.SCHEDULE_CALENDAR_URL);
        params.addBodyParameter("year",String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so January is sent as 1.
        params.addBodyParameter("month",String.valueOf(calendar.get(Calendar.MONTH)+1));
        params.addBodyParameter("point_no",pointInfos.get(pointIndex).getPointNO());

        Callback.Cancelable cancelable= x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // The server marks success with the string "1". A missing key reads as empty
                    // and is treated as a failure.
                    if ("1".equals(obj.optString("success", ""))) {
                        Gson gson=new Gson();
                        Type type=new TypeToken<ArrayList<String>>(){}.getType();
                        calStr=gson.fromJson(obj.getString("data"),type);
                        gvAdapter.notifyDataSetChanged();
                        // This success path leaves the progress dialog open and hands off to
                        // loadData, whose callbacks dismiss it; the failure branches here dismiss
                        // it themselves.
                        loadData();
                    } else {
                        toast(obj.optString("msg", "数据加载失败，请刷新重试！"));
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                    dismissProgressDialog();
                }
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

    //加载所选日期的考勤人数等数据
    private void loadData() {
        // Counts and list are reset first, so figures for the previous day never show while
        // loading or after a failure.
        setViewText("0","0","0");

        absenteeismInfos.clear();
        lvAdapter.notifyDataSetChanged();

        RequestParams params=new RequestParams(UrlPath.SCHEDULE_CALENDAR_ITEM_URL);
        // The start and end times come from AppUtil.weeHours applied to the selected date with
        // flags 0 and 1, converted by AppUtil.getUnixTime.
        params.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(calendar.getTime(),0).getTime())));
        params.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(calendar.getTime(),1).getTime())));
        params.addBodyParameter("point_no",pointInfos.get(pointIndex).getPointNO());

        Callback.Cancelable cancelable= x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if ("1".equals(obj.optString("success", ""))) {
                        JSONObject data=obj.getJSONObject("data");
                        // The three counts are required keys. If one is missing, a JSONException
                        // is thrown before the list is parsed, and the zeros set earlier stay on
                        // screen.
                        setViewText(data.getString("CheckUserTotalCount"),data.getString("OnCheckUserCount"),data.getString("UnCheckUserCount"));

                        Gson gson=new Gson();
                        Type type=new TypeToken<ArrayList<AbsenteeismInfo>>(){}.getType();
                        // ScheduleInfos holds a JSON array as a string, which Gson parses into
                        // AbsenteeismInfo rows.
                        absenteeismInfos=gson.fromJson(data.getString("ScheduleInfos"),type);
                        lvAdapter.notifyDataSetChanged();
                    } else {
                        toast(obj.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // This runs after both the success-flag path and the JSON-error path, closing the
                // dialog opened here or the one getCalendarData left open.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...",null,cancelable);
    }

    //日期适配器
    private class GvAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int textWhite, textGray4, textGray5;//字体颜色

        GvAdapter() {
            inflater = LayoutInflater.from(WorkRecordActivity.this);
            textWhite = ContextCompat.getColor(WorkRecordActivity.this, R.color.text_white);
            textGray4 = ContextCompat.getColor(WorkRecordActivity.this, R.color.text_gray_4);
            textGray5 = ContextCompat.getColor(WorkRecordActivity.this, R.color.text_gray_5);
        }

        @Override
        public int getCount() {
            // This is 42 once getDates has run.
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_calendar_item, parent, false);
                holder = new ViewHolder();
                holder.bgIv = (ImageView) convertView.findViewById(R.id.bgIv);
                holder.redPointIv=(ImageView) convertView.findViewById(R.id.redPointIv);
                holder.dateCb = (TextView) convertView.findViewById(R.id.dateCb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(dates.get(position));
            holder.dateCb.setText(String.valueOf(calendar1.get(Calendar.DAY_OF_MONTH)));

            // Each cell takes one of three looks: the selected day in white on the blue
            // background, other days of the shown month in gray 4, and neighbouring-month days in
            // gray 5 with no dot.
            if (calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)) {
                // Exact millisecond equality works because the dates entries and calendar share
                // one time of day, as getDates and the click handler keep it.
                if (calendar.getTimeInMillis() == dates.get(position)) {
                    holder.dateCb.setTextColor(textWhite);
                    holder.bgIv.setImageResource(R.drawable.cal_blue_bg);
                } else {
                    holder.dateCb.setTextColor(textGray4);
                    holder.bgIv.setImageResource(R.drawable.cal_tran_bg);
                }

                //是否包含这个值
                if(calStr.contains(String.valueOf(calendar1.get(Calendar.DAY_OF_MONTH)))){
                    holder.redPointIv.setVisibility(View.VISIBLE);
                }else{
                    holder.redPointIv.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.dateCb.setTextColor(textGray5);
                holder.bgIv.setImageResource(R.drawable.cal_tran_bg);

                // Neighbouring-month cells always hide the dot, even when their day number is in
                // calStr, because calStr describes the shown month only.
                holder.redPointIv.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView bgIv;
            ImageView redPointIv;
            TextView dateCb;
        }
    }

    //请假适配器
    private class LvAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        LvAdapter() {
            inflater = LayoutInflater.from(WorkRecordActivity.this);
        }

        @Override
        public int getCount() {
            // The field is read on each call, so the list that loadData reassigns is picked up
            // after notifyDataSetChanged.
            return absenteeismInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return absenteeismInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LvViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_work_record, parent, false);
                holder = new LvViewHolder();
                holder.postInfoTv = (TextView) convertView.findViewById(R.id.postInfoTv);
                holder.personNameTv = (TextView) convertView.findViewById(R.id.personNameTv);
                holder.workInfoTv=(TextView)convertView.findViewById(R.id.workInfoTv);
                holder.lineView1 = (TextView) convertView.findViewById(R.id.lineView1);
                convertView.setTag(holder);
            } else {
                holder = (LvViewHolder) convertView.getTag();
            }
            // Every row shows the selected date taken from calendar, not a date from the row's own
            // data.
            holder.postInfoTv.setText(
                    absenteeismInfos.get(position).getPostName()
                            +"\n"+AppUtil.getTimeToString(calendar.getTimeInMillis(),"yyyy-MM-dd")
                            +"\n"+absenteeismInfos.get(position).getWorkTime());

            holder.personNameTv.setText(absenteeismInfos.get(position).getTrueName() + AppUtil.originPlaceSuffix(absenteeismInfos.get(position).getOriginPlace()));

            holder.workInfoTv.setText("上班："+  absenteeismInfos.get(position).getCheckUpTime()+"\n下班："+  absenteeismInfos.get(position).getCheckDownTime());

            // The divider under the last row is hidden, so the list ends without a trailing line.
            if (position == absenteeismInfos.size() - 1) {
                holder.lineView1.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView1.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class LvViewHolder {
            TextView postInfoTv;
            TextView personNameTv;
            TextView workInfoTv;
            TextView lineView1;
        }
    }
}
