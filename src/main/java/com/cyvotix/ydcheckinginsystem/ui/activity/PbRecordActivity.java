/*
 * Shows a captain's duty schedule for the points passed in the intent, one week at a time, as a
 * pager of seven day fragments from Monday to Sunday. Picking a point from the dropdown, or
 * stepping a week back or forward, ends in loadData. loadData posts the user, the point and the
 * date to one of two schedule URLs, parses the reply into PostInfo objects and hands the point,
 * the posts and each day's timestamp to every fragment. The shared calendar field holds the
 * displayed week, and any change to it must be followed by refreshDateText, which redraws the
 * labels and reloads. Results from the person-change screen go straight to the fragment for that
 * day.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.PostInfo;
import com.cyvotix.ydcheckinginsystem.ui.adapter.MyPagerAdapter;
import com.cyvotix.ydcheckinginsystem.ui.adapter.PopLvAdapter;
import com.cyvotix.ydcheckinginsystem.ui.fragment.PbWeekInfoFragment;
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

@ContentView(R.layout.activity_pb_record)
public class PbRecordActivity extends BaseActivity implements RadioButton.OnCheckedChangeListener {

    /**
     * onActivityResult expects the returning intent to carry the extras weekIndex, postIndex and
     * postInfo under this request code.
     */
    public static final int REQUEST_CODE_CHANGER_PERSON = 0x97;

    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;
    @ViewInject(R.id.rg)
    private RadioGroup rg;
    @ViewInject(R.id.upWeekTv)
    private TextView upWeekTv;
    @ViewInject(R.id.nowWeekTv)
    private TextView nowWeekTv;
    @ViewInject(R.id.nextWeekTv)
    private TextView nextWeekTv;
    @ViewInject(R.id.vp)
    private ViewPager vp;
    @ViewInject(R.id.nowWeekTextTv)
    private TextView nowWeekTextTv;

    @ViewInject(R.id.hintTv1)
    private TextView hintTv1;

    /**
     * pointNames is filled in the same order, so pointIndex selects the same point in both, and
     * loadData and getPointInfo read it.
     */
    private ArrayList<PointInfo> pointInfos;
    private String[] pointNames;
    private int pointIndex = 0;

    /**
     * Replaced as a whole on each successful load, then shared by every fragment.
     */
    private ArrayList<PostInfo> postInfos;

    /**
     * Holds a date in the displayed week; it is moved only by whole weeks, and its time in millis
     * is sent as the request's date.
     */
    private Calendar calendar;

    /**
     * Page i holds weekday i, with 0 for Monday and 6 for Sunday.
     */
    private ArrayList<PbWeekInfoFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold a non-empty list; an empty one makes pointNames[pointIndex] below
        // throw ArrayIndexOutOfBoundsException.
        pointInfos = getIntent().getExtras().getParcelableArrayList("pointInfos");
        setTitle("队长排班管理");
        setToolsTvEnabled(true);
        setToolsTvText("换班记录");
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(new Intent(PbRecordActivity.this,PbLogListActivity.class));
            }
        });
        pointNames = new String[pointInfos.size()];
        for(int i = 0; i < pointInfos.size(); i++){
            pointNames[i] = pointInfos.get(i).getPointName();
        }
        pointNameTv.setText(pointNames[pointIndex]);
        calendar = Calendar.getInstance();
        // With Monday as the first day, DAY_OF_WEEK snaps and WEEK_OF_YEAR follow Monday-to-Sunday
        // weeks throughout the class.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Shows zero until the first successful load runs initHintData.
        hintTv1.setText("有 0 个岗位未安排人员");
        //获取时间
        refreshDateText();
        //数据集合
        postInfos = new ArrayList<>();

        //rb添加监听
        ((RadioButton) findViewById(R.id.rb1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb3)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb4)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb5)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb6)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb7)).setOnCheckedChangeListener(this);

        //vp初始化
        initFragment();
        //rb选择
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps rb1..rb7 to pages 0..6; the page listener in initFragment maps back, so tapping
            // a day and swiping keep the two in step.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb1:
                        vp.setCurrentItem(0);
                        break;
                    case R.id.rb2:
                        vp.setCurrentItem(1);
                        break;
                    case R.id.rb3:
                        vp.setCurrentItem(2);
                        break;
                    case R.id.rb4:
                        vp.setCurrentItem(3);
                        break;
                    case R.id.rb5:
                        vp.setCurrentItem(4);
                        break;
                    case R.id.rb6:
                        vp.setCurrentItem(5);
                        break;
                    case R.id.rb7:
                        vp.setCurrentItem(6);
                        break;
                }
            }
        });
    }

    /**
     * Creates the seven day fragments, keeps the radio group in step with swipes and opens on
     * today's weekday.
     */
    private void initFragment(){
        fragments = new ArrayList<>();
        for (int i = 0;i < 7;i++){
            fragments.add(new PbWeekInfoFragment().setWeekIndex(i));
        }
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),fragments));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        rg.check(R.id.rb1);
                        break;
                    case 1:
                        rg.check(R.id.rb2);
                        break;
                    case 2:
                        rg.check(R.id.rb3);
                        break;
                    case 3:
                        rg.check(R.id.rb4);
                        break;
                    case 4:
                        rg.check(R.id.rb5);
                        break;
                    case 5:
                        rg.check(R.id.rb6);
                        break;
                    case 6:
                        rg.check(R.id.rb7);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Calendar cl = Calendar.getInstance();
        cl.setFirstDayOfWeek(Calendar.MONDAY);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7 whatever the first day is, so Sunday goes
        // to the last page (6). Other days subtract MONDAY=2; for example, Wednesday (4) gives
        // page 2.
        int index = cl.get(Calendar.DAY_OF_WEEK);
        if(index < Calendar.MONDAY){
            index = 6;
        }else {
            index -= Calendar.MONDAY;
        }
        vp.setCurrentItem(index);
        LogUtil.i("周"+index);
    }

    /**
     * Counts unfilled slots: for every post and each of its common items, it adds userCount minus
     * the number of people scheduled. For example, userCount 3 with items holding 1 and 3 people
     * gives 2 + 0 = 2. A post whose userCount is not an integer is logged and skipped.
     */
    private void initHintData(){
        int noUserPostCount = 0;

        for(int postIndex = 0; postIndex < postInfos.size(); postIndex++){
            int userCount;

            try {
                userCount = Integer.valueOf(postInfos.get(postIndex).getUserCount());
            }catch (Exception e){
                LogUtil.e("转换岗位人员总数失败！",e);
                continue;
            }

            for(int i = 0; i < postInfos.get(postIndex).getCommonItems().size(); i++){
                noUserPostCount += (userCount - postInfos.get(postIndex).getCommonItems().get(i).getScheduleInfos().size());
            }
        }

        hintTv1.setText("有 " + noUserPostCount + " 个岗位未安排人员");
    }

    /**
     * Returns the point currently selected in the dropdown.
     */
    public PointInfo getPointInfo(){
        return pointInfos.get(pointIndex);
    }

    private void refreshDateText(){
        // First anchored on this week's Sunday, only to record the real current year and week for
        // the "this week" label; the displayed week is compared on its Sunday too.
        Calendar clt = Calendar.getInstance();
        clt.setFirstDayOfWeek(Calendar.MONDAY);
        clt.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        int nowYear = clt.get(Calendar.YEAR);
        int nowWeek = clt.get(Calendar.WEEK_OF_YEAR);
        // Copies only the year, month and day of the displayed date, so the steps below move
        // through the displayed week.
        clt.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        StringBuilder stringBuilder = new StringBuilder();
        //上一周
        clt.add(Calendar.WEEK_OF_YEAR,-1);
        clt.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        stringBuilder.append("-");
        clt.add(Calendar.DAY_OF_WEEK,6);
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        upWeekTv.setText(stringBuilder.toString());
        //当前周
        clt.add(Calendar.DAY_OF_WEEK,1);
        stringBuilder.delete(0,stringBuilder.length());
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        stringBuilder.append("-");
        clt.add(Calendar.DAY_OF_WEEK,6);
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        nowWeekTv.setText(stringBuilder.toString());
        //判断是否是本周
        if(nowYear == clt.get(Calendar.YEAR) && nowWeek == clt.get(Calendar.WEEK_OF_YEAR)){
            nowWeekTextTv.setVisibility(View.VISIBLE);
        }else {
            nowWeekTextTv.setVisibility(View.INVISIBLE);
        }
        //下一周
        clt.add(Calendar.DAY_OF_WEEK,1);
        stringBuilder.delete(0,stringBuilder.length());
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        stringBuilder.append("-");
        clt.add(Calendar.DAY_OF_WEEK,6);
        stringBuilder.append(AppUtil.getTimeToString(clt.getTimeInMillis(),"MM.dd"));
        nextWeekTv.setText(stringBuilder.toString());
        //加载数据
        loadData(null);
    }

    @Event(R.id.upWeekTv)
    private void upWeekTvOnClick(View view){
        // Only the calendar moves; refreshDateText redraws the labels and fetches that week.
        calendar.add(Calendar.WEEK_OF_YEAR,-1);
        refreshDateText();
    }

    @Event(R.id.nextWeekTv)
    private void nextWeekTvOnClick(View view){
        // Moves one week ahead, then redraws and reloads the same way.
        calendar.add(Calendar.WEEK_OF_YEAR,1);
        refreshDateText();
    }

    @Event(R.id.pointNameTv)
    private void pointNameTvOnClick(View view){
        // Builds a dropdown of point names as wide as the label. The popup is focusable and has a
        // background drawable, so a touch outside it dismisses it.
        ListView lv = new ListView(this);
        lv.setBackgroundResource(R.color.bg_white);
        lv.setAdapter(new PopLvAdapter(this,pointNames));
        final PopupWindow popupWindow = new PopupWindow(lv,view.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,android.R.color.transparent)));
        popupWindow.showAsDropDown(view);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching the point keeps the displayed week and reloads it for the new point.
                pointIndex = position;
                pointNameTv.setText(pointNames[position]);
                //刷新数据
                loadData(null);
                popupWindow.dismiss();
            }
        });
    }

    public ArrayList<PointInfo> getPointInfos() {
        return pointInfos;
    }

    /**
     * contentLayout is an optional pull-to-refresh view whose spinner is stopped when the request
     * succeeds or fails. It is null when called from this class. Points whose isCheck is "2" use
     * the PC schedule URL. The timeout of 360000 ms is six minutes.
     */
    public void loadData(final SwipeRefreshLayout contentLayout){
        RequestParams params;
        if("2".equals(pointInfos.get(pointIndex).getIsCheck())){
            params = new RequestParams(UrlPath.PC_SCHEDULE_LIST_URL);
        }else {
            params = new RequestParams(UrlPath.SCHEDULE_LIST_URL);
        }
        params.setConnectTimeout(360000);
        params.addBodyParameter("user_no",((MyApplication)getApplication()).user.getUserNO());
        params.addBodyParameter("point_no",pointInfos.get(pointIndex).getPointNO());
        params.addBodyParameter("date",String.valueOf(AppUtil.getUnixTime(calendar.getTimeInMillis())));
        showProgressDialog("正在加载数据...",null,x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a success value of "1" updates the data; any other reply shows the
                    // server's msg, or a default message when msg is absent.
                    if("1".equals(jsonObject.optString("success",""))){
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<PostInfo>>(){}.getType();
                        postInfos = gson.fromJson(jsonObject.getString("data"),type);
                        // Every fragment gets the same point and post list, plus its own day's
                        // timestamp from getNowWeekTime.
                        for(int i = 0; i < fragments.size(); i++){
                            fragments.get(i).setPointInfo(pointInfos.get(pointIndex));
                            fragments.get(i).setPostInfos(postInfos);
                            fragments.get(i).setNowWeekTime(getNowWeekTime(i));
                        }
                        // Runs after postInfos is replaced, so the hint counts the new week's
                        // data.
                        initHintData();
                    }else {
                        toast(jsonObject.optString("msg","数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess",e);
                    toast("数据加载失败，请刷新重试！");
                }
                // The spinner and the progress dialog are cleared on the JSON-error path too,
                // because this code runs after the try block.
                if(contentLayout != null){
                    contentLayout.setRefreshing(false);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                if(contentLayout != null){
                    contentLayout.setRefreshing(false);
                }
                dismissProgressDialog();
                LogUtil.e("onError",ex);
            }
        }));
    }

    /**
     * Returns the Monday of the displayed week plus index days, keeping the calendar's time of
     * day. Because Monday is the first day, a Sunday date snaps back six days to its own week's
     * Monday rather than forward; index 6 then lands back on that Sunday.
     */
    private long getNowWeekTime(int index){
        Calendar clt = Calendar.getInstance();
        clt.setFirstDayOfWeek(Calendar.MONDAY);
        clt.setTimeInMillis(calendar.getTimeInMillis());
        clt.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        clt.add(Calendar.DAY_OF_WEEK,index);
        return clt.getTimeInMillis();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The checked day button uses the text_size_dpi_m dimension and the unchecked ones use
        // text_size_dpi_l; both are given in pixels from getDimension.
        if(b){
            compoundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_dpi_m));
        }else {
            compoundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_dpi_l));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the person-change screen is handled. The updated post is handed to
        // that day's fragment at postIndex, with no new request.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                //人员替换(改变排班人员)成功
                case REQUEST_CODE_CHANGER_PERSON:
                    int weekIndex = data.getExtras().getInt("weekIndex");
                    int postIndex = data.getExtras().getInt("postIndex");
                    PostInfo postInfo = data.getExtras().getParcelable("postInfo");
                    fragments.get(weekIndex).onResultRefresh(postIndex,postInfo);
                    break;
            }
        }
    }
}
