/*
 * Shows the people scheduled on one post for one day and lets the user remove a person or fill a
 * vacant slot. onCreate reads the point, post, schedule item, day index and week start from the
 * intent, picks the post's schedule item for that day, and sizes the list by the post's head
 * count, showing rows without a person as vacant. initTime turns the post's hours on the shown day
 * into start and end milliseconds for the person editor. A removal through the dialog or an
 * addition returned by the editor updates the list and sets RESULT_OK with the post, post index
 * and day index.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.CommonItem;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.PostInfo;
import com.cyvotix.ydcheckinginsystem.beans.ScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.fragment.DeletePbPersonDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_adjust_pb_per)
public class AdjustPbPerActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private ListView lv;
    private CommonItem commonItem;//当前岗位的排班选项
    private int postIndex, weekIndex;//当前岗位出现的集合序号,当前周几
    private PostInfo postInfo;//岗位信息
    private PointInfo pointInfo;//点位信息
    private LvAdapter lvAdapter;//lv适配器
    public static final int REQUEST_CODE_SEL_PERSON=150;//选择人员请求码
    /**
     * 岗位开始、结束时间在当前显示日期上的毫秒数，用于跳转到编辑页面
     */
    private long startTime, endTime;
    private Intent dataIntent;//用于返回时给上级页面传递数据
    private long nowWeekTime;//当前周次第一天的毫秒数
    @ViewInject(R.id.titleHintTv)
    private TextView titleHintTv;//用于显示日期和岗位信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("调整人员");
        pointInfo = getIntent().getExtras().getParcelable("pointInfo");
        postInfo = getIntent().getExtras().getParcelable("postInfo");
        // This value is a fallback; the loop below replaces it with the post's own item for the
        // same day when one exists.
        commonItem = getIntent().getExtras().getParcelable("commonItem");
        //获取当前周几
        weekIndex = getIntent().getExtras().getInt("weekIndex");
        postIndex = getIntent().getExtras().getInt("postIndex");
        //当前页面显示的周次的第一天的毫秒数
        nowWeekTime=getIntent().getExtras().getLong("nowWeekTime");

        // Prefilled once so every later setResultOk returns the same indices to the caller.
        dataIntent=new Intent();
        dataIntent.putExtra("postIndex",postIndex);
        dataIntent.putExtra("weekIndex",weekIndex);

        titleHintTv.setText(AppUtil.getTimeToString(nowWeekTime,"yyyy-MM-dd")+"\n"+postInfo.getPostName()+
                "  "+postInfo.getStartTimeHour()+":"+postInfo.getStartTimeMinute()+"-"+
                postInfo.getEndTimeHour()+":"+postInfo.getEndTimeMinute());
        //查找当前周几对应的排班选项
        for(CommonItem item:postInfo.getCommonItems()){
            // Item weeks are 1-based strings while weekIndex is 0-based, so weekIndex 0 matches
            // week "1" and weekIndex 6 matches "7".
            if(String.valueOf(weekIndex+1).equals(item.getWeek())){
                commonItem=item;
                break;
            }
        }
        //lv列表数
        int count;
        // A null or non-numeric user count throws here, and the row count falls back to the number
        // of people already scheduled, leaving no vacant rows.
        try {
            count=Integer.valueOf(postInfo.getUserCount());
        }catch (Exception e){
            LogUtil.e("排班人数转换失败！",e);
            count=commonItem.getScheduleInfos().size();
        }
        lvAdapter = new LvAdapter(count,commonItem.getScheduleInfos());
        lv.setAdapter(lvAdapter);
        // Runs after the adapter is set; the times are only read when a vacant row's button is
        // tapped.
        initTime();
    }

    /**
     * 将选择岗位的开始结束时间转换为日期毫秒数
     */
    private void initTime() {
        Calendar calendar=Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Only the date of the week-start time is kept; the hour, minute, second and millisecond
        // are overwritten below. For a post from 08:00 to 17:30, startTime is that date at
        // 08:00:00.000.
        calendar.setTimeInMillis(nowWeekTime);
        final int startHour = Integer.valueOf(postInfo.getStartTimeHour());
        final int startMinute = Integer.valueOf(postInfo.getStartTimeMinute());
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        final int endHour = Integer.valueOf(postInfo.getEndTimeHour());
        final int endMinute = Integer.valueOf(postInfo.getEndTimeMinute());
        // Hours and minutes are compared. For 22:00-06:00 the end moves to the next day at 06:00,
        // and so it does for 08:30-08:10 and for a 24-hour 08:00-08:00.
        if (startHour * 60 + startMinute >= endHour * 60 + endMinute) {
            //如果排班岗位是跨日的，则结束时间的日期要+1
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Seconds and milliseconds are still zero from above, so endTime is exact to the minute,
        // e.g. 17:30:00.000 on the same date for 08:00-17:30.
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        endTime = calendar.getTimeInMillis();
        LogUtil.i("选择的日期：" + AppUtil.getTimeToString(startTime, "yyyy-MM-dd"));
    }

    private class LvAdapter extends BaseAdapter {

        private ArrayList<ScheduleInfo> ScheduleInfos;
        private int count;
        private Drawable draw;
        private LayoutInflater inflater = LayoutInflater.from(AdjustPbPerActivity.this);

        public LvAdapter(int count, ArrayList<ScheduleInfo> ScheduleInfos) {
            this.ScheduleInfos = ScheduleInfos;
            this.count = count;
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set
            // once here to its minimum size.
            draw= ContextCompat.getDrawable(AdjustPbPerActivity.this,R.drawable.point_blue);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());//设置图标边界
        }

        @Override
        public int getCount() {
            // The row count is the post's head count, not the list size; rows past the list's end
            // are vacant slots.
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a vacant row instead of throwing.
            return i < ScheduleInfos.size() ? ScheduleInfos.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                view = inflater.inflate(R.layout.listview_adjust_pb_per, viewGroup, false);
                vh = new ViewHolder();
                vh.personNameTv = (TextView) view.findViewById(R.id.personNameTv);
                vh.adjustTv = (TextView) view.findViewById(R.id.adjustTv);
                vh.lineView1 = (TextView) view.findViewById(R.id.lineView1);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Every style is set in both branches because a recycled row keeps the look of the row
            // it showed before.
            if (position < ScheduleInfos.size()) {
                vh.personNameTv.setCompoundDrawables(draw, null, null, null);
                vh.personNameTv.setTypeface(Typeface.DEFAULT);
                vh.personNameTv.setTextColor(ContextCompat.getColor(AdjustPbPerActivity.this,R.color.text_gray_3));
                vh.personNameTv.setText(ScheduleInfos.get(position).getTrueName() +
                        AppUtil.originPlaceSuffix(ScheduleInfos.get(position).getOriginPlace()));
                // With an isCheck of "2", filled rows lose their adjust button; vacant rows below
                // always keep it.
                if ("2".equals(pointInfo.getIsCheck())) {
                    vh.adjustTv.setVisibility(View.INVISIBLE);
                } else {
                    vh.adjustTv.setVisibility(View.VISIBLE);
                }
            } else {
                vh.personNameTv.setCompoundDrawables(null, null, null, null);
                vh.personNameTv.setTypeface(Typeface.DEFAULT_BOLD);
                vh.personNameTv.setTextColor(ContextCompat.getColor(AdjustPbPerActivity.this,R.color.text_black_1));
                vh.personNameTv.setText("空缺");
                vh.adjustTv.setVisibility(View.VISIBLE);
            }
            // With a count of 3, rows 0 and 1 show the divider and row 2 hides it.
            if (position < count - 1) {
                vh.lineView1.setVisibility(View.VISIBLE);
            } else {
                vh.lineView1.setVisibility(View.INVISIBLE);
            }
            // Set again on each bind so the listener matches the row's current position after
            // recycling.
            vh.adjustTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position < ScheduleInfos.size()) {
                        DeletePbPersonDialogFragment deletePbPersonDialogFragment = new DeletePbPersonDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("scheduleInfo", ScheduleInfos.get(position));
                        bundle.putParcelable("pointInfo", pointInfo);
                        bundle.putParcelable("postInfo", postInfo);
                        bundle.putLong("nowWeekTime", nowWeekTime);
                        bundle.putInt("position", position);
                        deletePbPersonDialogFragment.setArguments(bundle);
                        deletePbPersonDialogFragment.show(getSupportFragmentManager(), deletePbPersonDialogFragment.getClass().getSimpleName());
                        // The delete dialog reports the removed row's index, which is then taken
                        // out of the list.
                        deletePbPersonDialogFragment.setOnDeleteListener(new DeletePbPersonDialogFragment.OnDeleteListener() {
                            @Override
                            public void onDeleteSuccess(int p) {
                                // The head count stays the same, so the emptied slot shows as
                                // vacant after the refresh.
                                ScheduleInfos.remove(p);
                                LvAdapter.this.notifyDataSetChanged();
                                setResultOk();
                            }
                        });
                    } else {
                        // A vacant slot opens the editor with the post's start and end times on
                        // the shown day.
                        Intent intent = new Intent(AdjustPbPerActivity.this, EditPbPersonActivity.class);
                        intent.putExtra("pointInfo", pointInfo);
                        intent.putExtra("postInfo", postInfo);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        animStartActivityForResult(intent,REQUEST_CODE_SEL_PERSON);
                    }
                }
            });
            return view;
        }
    }
    private class ViewHolder {
        public TextView personNameTv, adjustTv,lineView1;
    }
    /**
     * Adds the current post to the prefilled indices; calling it more than once just replaces the
     * result.
     */
    private void setResultOk(){
        dataIntent.putExtra("postInfo",postInfo);
        setResult(RESULT_OK,dataIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_SEL_PERSON){
            // The editor's result must hold a "scheduleInfo" parcelable; it is appended to the
            // day's schedule list before the list is refreshed.
            ScheduleInfo scheduleInfo=data.getExtras().getParcelable("scheduleInfo");
            commonItem.getScheduleInfos().add(scheduleInfo);
            lvAdapter.notifyDataSetChanged();
            setResultOk();
        }
    }
}
