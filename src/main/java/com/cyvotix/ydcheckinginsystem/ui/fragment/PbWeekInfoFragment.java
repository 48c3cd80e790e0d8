/*
 * Shows one week of a scheduling point's duty plan as a list of posts. Each row shows the people
 * scheduled that week, their count against the post's required headcount, and a button to adjust
 * staff. The host activity pushes data in through setPostInfos, setWeekIndex, setNowWeekTime and
 * setPointInfo. LvAdapter then picks, for each post, the CommonItem whose week equals weekIndex +
 * 1, and GvAdapter lists that item's people. Pull-to-refresh and a successful copy both ask the
 * host PbRecordActivity to reload, and staff adjustments come back through onResultRefresh. The
 * copy button gathers the week's schedule IDs and hands them to CopyPbInfoDialogFragment.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.cyvotix.ydcheckinginsystem.ui.activity.AdjustPbPerActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PbRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.WorkRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.view.MyGridView;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 周排班显示的Fragment
 */

@ContentView(R.layout.fragment_pb_week_info)
public class PbWeekInfoFragment extends Fragment
        implements CopyPbInfoDialogFragment.OnCopyListener,
        SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.contentLayout)
    private SwipeRefreshLayout contentLayout;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.copyPbInfoTv)
    private TextView copyPbInfoTv;
    //周次索引，第一周是0，第二周是1
    private int weekIndex;
    /**
     * Millisecond time of the displayed week; every row shows it formatted as yyyy-MM-dd, and it
     * is forwarded to the work-hour and adjust screens.
     */
    private long nowWeekTime;
    /**
     * Posts shown as rows, where null means no rows. initData may itself set this to null on a
     * point whose isCheck is "2" when no post has an entry for this week.
     */
    private ArrayList<PostInfo> postInfos;
    private LvAdapter lvAdapter;
    //开启本界面的排班点对象
    private PointInfo pointInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the @ContentView layout and binds the @ViewInject fields and @Event handlers,
        // so those views stay null until this has run.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, so a setPostInfos call made before onCreate only stores the
        // list, and the constructor's initData reads it later.
        lvAdapter = new LvAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtil.setColorSchemeResources(contentLayout);
        contentLayout.setOnRefreshListener(this);
        lv.setAdapter(lvAdapter);
        // Visibility is also reset in setPointInfo, because pointInfo may arrive before or after
        // the view exists; the helper skips whichever one is still missing.
        setCopyPbInfoTvVis();
    }

    /**
     * 根据排班点对象是否是已排班对象，重置可复制排班按钮的可见状态
     */
    private void setCopyPbInfoTvVis() {
        if (pointInfo != null) {
            if (copyPbInfoTv != null) {
                // INVISIBLE rather than GONE keeps the button's space in the layout when the
                // point's isCheck is "2".
                if ("2".equals(pointInfo.getIsCheck())) {
                    copyPbInfoTv.setVisibility(View.INVISIBLE);
                } else {
                    copyPbInfoTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 复制排班信息按钮点击后
     *
     * @param v
     */
    @Event(R.id.copyPbInfoTv)
    private void copyPbInfoTvOnClick(View v) {
        if (postInfos == null) {
            ((BaseActivity) getActivity()).toast("没有可用的排班信息！");
            return;
        }
        //把该周次所有的排班信息拼接成一个字符串
        StringBuilder scheduleID = new StringBuilder();
        // Only the first CommonItem of each post that matches the week counts. For example,
        // weekIndex 2 matches week "3", and schedules with IDs 11 and 12 append "11|12|".
        for (int i = 0; i < postInfos.size(); i++) {
            if (postInfos.get(i).getCommonItems() != null) {
                for (CommonItem item : postInfos.get(i).getCommonItems())
                    if (String.valueOf(weekIndex + 1).equals(item.getWeek())) {
                        for (ScheduleInfo scheduleInfo : item.getScheduleInfos()) {
                            scheduleID.append(scheduleInfo.getScheduleID());
                            scheduleID.append("|");
                        }
                        break;
                    }
            }
        }
        if (scheduleID.length() > 0) {
            //去除最后一个标签符
            scheduleID.delete(scheduleID.length() - 1, scheduleID.length());
            CopyPbInfoDialogFragment dialogFragment = new CopyPbInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("schedule_id", scheduleID.toString());
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
            // The dialog reports a finished copy through onCopySuccess, which triggers a full
            // reload from the activity.
            dialogFragment.setOnCopyListener(this);
        } else {
            ((BaseActivity) getActivity()).toast("没有可复制的数据！");
        }
    }


    /**
     * 点击后跳转到工时页面
     */
    @Event(R.id.workRecordTv)
    private void workRecordTvOnClick(View v) {
        Intent intent = new Intent(getActivity(), WorkRecordActivity.class);
        // Casts the host to PbRecordActivity, so this button only works while the fragment sits in
        // that activity.
        intent.putParcelableArrayListExtra("pointInfos", ((PbRecordActivity) getActivity()).getPointInfos());
        intent.putExtra("nowWeekTime", nowWeekTime);
        ((BaseActivity) getActivity()).animStartActivity(intent);
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.pointInfo = pointInfo;
        setCopyPbInfoTvVis();
    }

    /**
     * 设置排班信息集合
     *
     * @param postInfos
     * @return
     */
    public PbWeekInfoFragment setPostInfos(ArrayList<PostInfo> postInfos) {
        this.postInfos = postInfos;
        if (lvAdapter != null) {
            // The overridden notifyDataSetChanged reruns initData, which keeps the per-row
            // CommonItems aligned with the new list.
            lvAdapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * 设置当前Fragment为第几周，比如第三周
     *
     * @param weekIndex
     */
    public PbWeekInfoFragment setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
        return this;
    }

    /**
     * 设置当前Fragment加载的周的时间，便于确定是哪年哪月的每一天的日期
     *
     * @param nowWeekTime
     */
    public void setNowWeekTime(long nowWeekTime) {
        this.nowWeekTime = nowWeekTime;
    }

    @Override
    public void onCopySuccess() {
        PbRecordActivity activity = (PbRecordActivity) getActivity();
        //跟随activity加载数据，保证每页数据的一致性
        activity.loadData(null);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        PbRecordActivity activity = (PbRecordActivity) getActivity();
        //跟随activity加载数据，保证每页数据的一致性
        activity.loadData(contentLayout);
    }

    /**
     * 用返回的岗位信息替换指定位置的数据并刷新列表
     *
     * @param position
     * @param postInfo
     */
    public void onResultRefresh(int position, PostInfo postInfo) {
        if (postInfos == null) {
            return;
        }
        // position is the postIndex that getView sent to AdjustPbPerActivity. Notifying afterwards
        // reruns initData, so that row's week item is picked again from the returned post.
        postInfos.set(position, postInfo);
        lvAdapter.notifyDataSetChanged();
    }

    /**
     * 排班列表
     */
    private class LvAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        //common_item对象集合，精简掉一些重复的无用的内容
        private ArrayList<CommonItem> CommonItems;
        private int black1Color;
        private int redColor;
        private int green1Color;

        public LvAdapter() {
            inflater = LayoutInflater.from(getActivity());
            CommonItems = new ArrayList<>();
            //该颜色值是当天没有排班的时候
            black1Color = ContextCompat.getColor(getActivity(), R.color.text_black_1);
            //该颜色值是人员数量与设定不符的时候
            redColor = ContextCompat.getColor(getActivity(), R.color.text_red_1);
            //该颜色值是人员数量与设定相同的时候
            green1Color = ContextCompat.getColor(getActivity(), R.color.text_green_1);
            initData();
        }

        @Override
        public void notifyDataSetChanged() {
            initData();
            super.notifyDataSetChanged();
        }

        private void initData() {
            //postInfos为空时不处理
            if (postInfos == null) {
                return;
            }
            //清空已过时的数据
            CommonItems.clear();
            //添加一个开关量，判断所有岗位中是否找到过该周次的common_item，目前用于已排班的页面专用判断
            boolean once = false;
            for (int i = 0; i < postInfos.size(); i++) {
                //查找该岗位中与当前周次匹配的第一个common_item，没有则说明这天没有排班
                boolean found = false;
                if (postInfos.get(i).getCommonItems() != null) {
                    for (CommonItem item : postInfos.get(i).getCommonItems())
                        if (String.valueOf(weekIndex + 1).equals(item.getWeek())) {
                            found = true;
                            once = true;
                            CommonItems.add(item);
                            break;
                        }
                }
                //如果循环结束后，没有获取到common_item
                if (!found) {
                    // The null placeholder keeps indexes aligned with postInfos for posts that
                    // have nothing scheduled this week.
                    CommonItems.add(null);
                }
            }
            //如果已排班的页面，循环所有岗位后，没找到该天的common_item，则清空postInfos的内容，让Fragment持有者知道已经没有记录了
            if ("2".equals(pointInfo.getIsCheck()) && !once) {
                // Afterwards getCount returns 0, and a copy click shows the "no schedule
                // information" toast.
                postInfos = null;
            }
        }

        @Override
        public int getCount() {
            return postInfos == null ? 0 : postInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return postInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_pb_info, parent, false);
                holder = new ViewHolder();
                holder.postNameTv = (TextView) convertView.findViewById(R.id.postNameTv);
                holder.perNumTv = (TextView) convertView.findViewById(R.id.perNumTv);
                holder.changerTv = (TextView) convertView.findViewById(R.id.changerTv);
                holder.myGv = (MyGridView) convertView.findViewById(R.id.myGv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StringBuilder postNameStr = new StringBuilder();
            if (!TextUtils.isEmpty(postInfos.get(position).getPostTitel())) {
                postNameStr.append(postInfos.get(position).getPostTitel());
                postNameStr.append("\n");
            }
            postNameStr.append(postInfos.get(position).getPostName())//岗位名称
                    .append("\n").append(AppUtil.getTimeToString(nowWeekTime, "yyyy-MM-dd"))
                    .append("\n").append(postInfos.get(position).getStartTimeHour())//岗位开始时间-时
                    .append(":").append(postInfos.get(position).getStartTimeMinute())//岗位开始时间-分钟
                    .append("-").append(postInfos.get(position).getEndTimeHour())//岗位结束时间-时
                    .append(":").append(postInfos.get(position).getEndTimeMinute());//岗位结束时间-分钟
            holder.postNameTv.setText(postNameStr);

            // A null CommonItem means the post has no schedule this week and takes the else branch
            // below.
            if (CommonItems.get(position) != null) {
                holder.changerTv.setEnabled(true);
                //最多显示6个位置的排班人员
                holder.myGv.setAdapter(new GvAdapter(inflater, 6, CommonItems.get(position).getScheduleInfos()));

                //获取岗位设定的排班人数
                int perNum = 0;
                try {
                    // A failed parse leaves perNum at 0, so for example three scheduled people
                    // show "3/0" in red.
                    perNum = Integer.valueOf(postInfos.get(position).getUserCount());
                } catch (Exception e) {
                    LogUtil.e("排班人员数量转换失败！", e);
                }

                //显示类似5/6的形式，表示实际排班人员数量，和应排班人员数
                holder.perNumTv.setText(CommonItems.get(position).getScheduleInfos().size() + "/" + perNum);
                //与设定人数相同显示绿色，否则显示红色
                if (perNum == CommonItems.get(position).getScheduleInfos().size()) {
                    holder.perNumTv.setTextColor(green1Color);
                } else {
                    holder.perNumTv.setTextColor(redColor);
                }
            } else {
                // Resets every part of the row, because a recycled convertView may still carry the
                // previous row's grid, colour and enabled state.
                holder.perNumTv.setTextColor(black1Color);
                holder.perNumTv.setText("0/0");
                holder.changerTv.setEnabled(false);
                holder.myGv.setAdapter(null);
            }
            // The listener is replaced on every bind so that a recycled row opens the post at its
            // current position. The result comes back under REQUEST_CODE_CHANGER_PERSON.
            holder.changerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AdjustPbPerActivity.class);
                    intent.putExtra("weekIndex", weekIndex);
                    intent.putExtra("nowWeekTime", nowWeekTime);
                    intent.putExtra("postInfo", postInfos.get(position));
                    intent.putExtra("postIndex", position);
                    intent.putExtra("pointInfo", ((PbRecordActivity) getActivity()).getPointInfo());
                    ((BaseActivity) getActivity()).animStartActivityForResult(intent, PbRecordActivity.REQUEST_CODE_CHANGER_PERSON);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView postNameTv;
            public TextView perNumTv;
            public TextView changerTv;
            public MyGridView myGv;
        }
    }

    /**
     * 排班人员列表
     */
    private class GvAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ScheduleInfo> ScheduleInfos;
        //表示需要显示的排班人员的数量
        private int count;
        //用于在textview中图标化显示
        private Drawable pointDraw;

        public GvAdapter(LayoutInflater inflater, int count, ArrayList<ScheduleInfo> ScheduleInfos) {
            this.inflater = inflater;
            this.count = count;
            this.ScheduleInfos = ScheduleInfos;
            pointDraw = ContextCompat.getDrawable(getActivity(), R.drawable.point_blue);
            // setCompoundDrawables draws a drawable only with its bounds set, so the bounds are
            // fixed once here at the drawable's minimum size.
            pointDraw.setBounds(0, 0, pointDraw.getMinimumWidth(), pointDraw.getMinimumHeight());
        }

        @Override
        public int getCount() {
            // The result is the smaller of count and the list size: eight people with count 6 give
            // 6 cells, and four people give 4.
            return count > ScheduleInfos.size() ? ScheduleInfos.size() : count;
        }

        @Override
        public Object getItem(int position) {
            return ScheduleInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GvViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_pb_person, parent, false);
                holder = new GvViewHolder();
                holder.personNameTv = (TextView) convertView.findViewById(R.id.personNameTv);
                convertView.setTag(holder);
            } else {
                holder = (GvViewHolder) convertView.getTag();
            }
            //如果是列表中最后一个位置显示......这类占位子的符号
            if (position == (count - 1)) {
                // Clears the dot explicitly, because a recycled cell may still hold it from an
                // earlier name.
                holder.personNameTv.setCompoundDrawables(null, null, null, null);
                holder.personNameTv.setText("......");
            } else {
                holder.personNameTv.setCompoundDrawables(pointDraw, null, null, null);
                holder.personNameTv.setText(ScheduleInfos.get(position).getTrueName());
            }

            return convertView;
        }

        private class GvViewHolder {
            public TextView personNameTv;
        }
    }

}
