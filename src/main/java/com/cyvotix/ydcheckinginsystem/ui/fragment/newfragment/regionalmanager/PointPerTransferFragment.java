/*
 * Shows a manager's staff transfers in an expandable list with two groups, filled from one server
 * call. commonLoadData posts the user and company numbers and parses the JSON reply. It builds one
 * PointPerTransferType group from UnAllocatedList and one from AllocatedList, then refreshes the
 * adapter and expands every group. The inner ElvAdapter reads the shared pointPerTransferTypes
 * list directly, so every change to that list must be followed by notifyDataSetChanged. Tapping a
 * child opens LaunchPerTransferCommitFragment with that record, and pull-to-refresh runs the same
 * load again.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPerTransfer;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPerTransferType;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainNewActivity;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:驻点人员调动
 */
@ContentView(R.layout.fragment_point_per_transfer)
public class PointPerTransferFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    @ViewInject(R.id.srlView)
    private SwipeRefreshLayout srlView;

    @ViewInject(R.id.elv)
    private ExpandableListView elv;

    @ViewInject(R.id.addPerTransferTv)
    private TextView addPerTransferTv;//申请调动按钮

    /**
     * Group order matters: index 0 is always the unallocated group and index 1 the allocated
     * group, and onChildClick branches on that index.
     */
    private ArrayList<PointPerTransferType> pointPerTransferTypes;
    private ElvAdapter elvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours are resolved once here; setTypeText and the in-place count span use them on
        // every child bind, so they must be set before the adapter draws.
        text_green_3 = ContextCompat.getColor(getActivity(), R.color.text_green_3);
        text_red_4 = ContextCompat.getColor(getActivity(), R.color.text_red_4);
        text_blue_1 = ContextCompat.getColor(getActivity(), R.color.text_blue_1);
        text_black_1 = ContextCompat.getColor(getActivity(), R.color.text_black_1);
        pointPerTransferTypes = new ArrayList<>();
        // The adapter constructor calls getActivity() for its inflater, so it must be built while
        // the fragment is attached, as it is in onCreate.
        elvAdapter = new ElvAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("驻点人员调动");
        setToolsTvEnabled(true);
        setToolsTvText("历史调动");
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainNewActivity) getActivity()).startFragment(new PointPerTransferRecordFragment());
            }
        });


        AppUtil.setColorSchemeResources(srlView);
        // The fragment itself is the refresh listener; its onRefresh override below reloads
        // through commonLoadData.
        srlView.setOnRefreshListener(this);
        elv.setAdapter(elvAdapter);
        elv.setOnGroupClickListener(this);
        elv.setOnChildClickListener(this);
        // Posting the first load defers it until the view is attached and laid out, so
        // setRefreshing(true) at the start of commonLoadData can show the spinner.
        srlView.post(new Runnable() {
            @Override
            public void run() {
                commonLoadData();
            }
        });
    }

    /**
     * Filled once in onCreate from colour resources; setTypeText and the in-place count span read
     * them on every child bind.
     */
    private int text_green_3;
    private int text_red_4;
    private int text_blue_1;
    private int text_black_1;

    @Event(R.id.addPerTransferTv)
    private void addPerTransferTvOnClick(View view) {
        ((MainNewActivity) getActivity()).startFragment(new LaunchPerTransferFragment());
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Group 0 passes its record unchanged. Any other group first sets isOverdue to 1 on the
        // record held in the list, so the flag stays on that in-memory record until the next
        // reload replaces it.
        if (groupPosition == 0) {
            LaunchPerTransferCommitFragment launchPerTransferCommitFragment = new LaunchPerTransferCommitFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("pointPerTransfer", pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition));
            launchPerTransferCommitFragment.setArguments(bundle);
            ((MainNewActivity) getActivity()).startFragment(launchPerTransferCommitFragment);
        } else {
            LaunchPerTransferCommitFragment launchPerTransferCommitFragment = new LaunchPerTransferCommitFragment();
            Bundle bundle = new Bundle();
            pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).setIsOverdue(1);
            bundle.putParcelable("pointPerTransfer", pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition));
            launchPerTransferCommitFragment.setArguments(bundle);
            ((MainNewActivity) getActivity()).startFragment(launchPerTransferCommitFragment);
        }
        // Returning true marks the click as handled by the list.
        return true;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        srlView.setRefreshing(true);
        // The list is emptied at once, and the list view is told so before the reply comes.
        pointPerTransferTypes.clear();
        elvAdapter.notifyDataSetChanged();
        // Both body parameters come from the logged-in user held by MyApplication, so a user must
        // be set before this runs.
        RequestParams params = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_LIST_URL);
        params.addBodyParameter("user_no", ((MyApplication) getActivity().getApplication()).user.getUserNO());
        params.addBodyParameter("company_no", ((MyApplication) getActivity().getApplication()).user.getCompanyNO());
        x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "success" value of "1" counts as success; a missing field defaults to
                    // "" and takes the failure branch, leaving the list empty because it was
                    // already cleared.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The button shows only when Count exceeds 1: Count 1 hides it and Count 2
                        // shows it. A missing Count defaults to 0 and also hides it.
                        if (data.optInt("Count", 0) > 1) {//判断可否申请调动
                            addPerTransferTv.setVisibility(View.VISIBLE);
                        } else {
                            addPerTransferTv.setVisibility(View.GONE);
                        }
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic type
                        // ArrayList<PointPerTransfer>, which Gson needs because type erasure
                        // removes it from a plain class literal.
                        Type type = new TypeToken<ArrayList<PointPerTransfer>>() {
                        }.getType();

                        //待分配调动任务
                        String unAllocatedList = data.getString("UnAllocatedList");
                        // getString throws JSONException if UnAllocatedList is absent, which drops
                        // to the catch block below with no groups added.
                        ArrayList<PointPerTransfer> unAllocatedLists = gson.fromJson(unAllocatedList, type);
                        PointPerTransferType unAllocatedType = new PointPerTransferType();
                        unAllocatedType.setPointPerTransfers(unAllocatedLists);
                        // The group title carries the record count; for example, three unallocated
                        // records give "待分配调动任务：3 项".
                        unAllocatedType.setName("待分配调动任务：" + unAllocatedLists.size() + " 项");
                        pointPerTransferTypes.add(unAllocatedType);

                        //正在执行的调动
                        String allocatedList = data.getString("AllocatedList");
                        ArrayList<PointPerTransfer> allocatedLists = gson.fromJson(allocatedList, type);
                        PointPerTransferType allocatedType = new PointPerTransferType();
                        allocatedType.setPointPerTransfers(allocatedLists);
                        allocatedType.setName("正在执行的调动：" + allocatedLists.size() + " 项");
                        pointPerTransferTypes.add(allocatedType);

                        elvAdapter.notifyDataSetChanged();
                        // Every group is expanded in code because onGroupClick consumes header
                        // taps, so the user cannot expand a group by tapping it.
                        for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
                            elv.expandGroup(i);
                        }

                    } else {
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
                // The spinner stops on the success path and on both failure paths of the reply;
                // onError stops it separately.
                srlView.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure passes a retry message to setRefreshTvEnable; reply and parse
                // failures pass null instead.
                setRefreshTvEnable(true, "加载失败，网络连接错误，点击重试！");
                srlView.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * Maps the type codes "1", "2" and "3" to a label and a colour. Null and any other code both
     * show "未知" in black.
     */
    private void setTypeText(String type, TextView textView) {
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (type == null) {
            textView.setTextColor(text_black_1);
            textView.setText("未知");
            return;
        }
        switch (type) {
            case "1":
                textView.setTextColor(text_green_3);
                textView.setText("驻点支援");
                break;
            case "2":
                textView.setTextColor(text_red_4);
                textView.setText("新上点");
                break;
            case "3":
                textView.setTextColor(text_blue_1);
                textView.setText("同队长调动");
                break;
            default:
                textView.setTextColor(text_black_1);
                textView.setText("未知");
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        // Returning true consumes every header tap, so groups do not toggle; they stay as
        // commonLoadData expanded them.
        return true;
    }

    /**
     * The adapter keeps no data of its own: counts and rows are read from pointPerTransferTypes on
     * each call. Because getGroup and getChild return null, callers index that list themselves, as
     * onChildClick does.
     */
    private class ElvAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public ElvAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getGroupCount() {
            return pointPerTransferTypes.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes every group has a non-null transfer list, which holds for groups built from
            // a successful parse in commonLoadData.
            return pointPerTransferTypes.get(groupPosition).getPointPerTransfers().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        /**
         * Ids are plain positions inside their group, so child ids repeat across groups.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Rows are recycled: a new row is inflated and gets a holder in its tag, and a reused
            // row gets its holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_point_per_transfer_group, parent, false);
                holder = new GroupViewHolder();
                holder.groupTv = (TextView) convertView.findViewById(R.id.groupTv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The title already includes the item count set in commonLoadData.
            holder.groupTv.setText(pointPerTransferTypes.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            PointPerTransferFragment.ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_point_per_transfer_child, parent, false);
                holder = new PointPerTransferFragment.ChildViewHolder();
                holder.eventTv = (TextView) convertView.findViewById(R.id.eventTv);
                holder.pointNameTv = (TextView) convertView.findViewById(R.id.pointNameTv);
                holder.perNameTv = (TextView) convertView.findViewById(R.id.perNameTv);
                holder.perNumTv = (TextView) convertView.findViewById(R.id.perNumTv);
                holder.inplaceCountTv = (TextView) convertView.findViewById(R.id.inplaceCountTv);
                holder.endDateTv = (TextView) convertView.findViewById(R.id.endDateTv);
                holder.lineView1 = (TextView) convertView.findViewById(R.id.lineView1);
                convertView.setTag(holder);
            } else {
                holder = (PointPerTransferFragment.ChildViewHolder) convertView.getTag();
            }
            // Every text view in the row is reset here because a recycled row still shows the
            // previous record.
            setTypeText(pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getType(), holder.eventTv);
            // The suffix "（临保）" is appended whenever the point type is not "1", including when it
            // is null.
            holder.pointNameTv.setText("被支援驻点：" + pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getPointName() + ("1".equals(pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getPointType()) ? "" : "（临保）"));
            holder.perNameTv.setText("发起人：" + pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getTrueName());
            holder.perNumTv.setText("人员需求：" + pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getUserCount() + "名");
            // setText clears the recycled text before the appends; appending without it would
            // stack counts from earlier binds. For example, an in-place count of 2 gives "人员到位数：2
            // 名" with only the "2" in red.
            holder.inplaceCountTv.setText("人员到位数：");
            SpannableString spannableString = new SpannableString(String.valueOf(pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getInplaceCount()));
            // The red span covers exactly the digits of the count, from 0 to the string length.
            spannableString.setSpan(new ForegroundColorSpan(text_red_4), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.inplaceCountTv.append(spannableString);
            holder.inplaceCountTv.append(" 名");
            // The start time goes through AppUtil.getUnixTimeToString with the pattern "yyyy/MM/dd
            // HH:mm".
            holder.endDateTv.setText("调动开始时间：" + AppUtil.getUnixTimeToString(pointPerTransferTypes.get(groupPosition).getPointPerTransfers().get(childPosition).getStartTime(), "yyyy/MM/dd HH:mm"));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or ExpandableListView would not deliver onChildClick.
            return true;
        }
    }

    /**
     * Caches the group title view so getGroupView skips findViewById on recycled rows.
     */
    private class GroupViewHolder {
        public TextView groupTv;
    }

    /**
     * Caches the child row's views, looked up once when the row is inflated.
     */
    private class ChildViewHolder {
        public TextView eventTv;
        public TextView pointNameTv;
        public TextView perNameTv;
        public TextView perNumTv;
        public TextView inplaceCountTv;
        public TextView endDateTv;
        public TextView lineView1;
    }
}
