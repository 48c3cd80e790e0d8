/*
 * Shows the overtime applications for the points passed in through the arguments, and lets the
 * user file a new one for a point, a person at that point and a start and end time. onCreate reads
 * the "pointInfos" list and loads the applications with commonLoadData. The same load runs again
 * after each successful submission, so the list picks up the new entry. The chosen point, person
 * and times live in fields that the click handlers and callbacks fill in, and commitTvOnClick
 * checks them in order before posting. A person can be chosen only after a point, and changing the
 * point drops the chosen person.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.overtime;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPer;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainNewActivity;
import com.cyvotix.ydcheckinginsystem.ui.dialog.AppSingleChoiceDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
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
 * 加班申请：传入驻点的加班申请列表，以及新的加班申请（驻点、人员、起止时间）。
 */
@ContentView(R.layout.fragment_overtime_apply_list)
public class OvertimeApplyListFragment extends BaseFragment implements AppSingleChoiceDialogFragment.OnItemChoiceListener<PointInfo>,
        OvertimeSelectPersonFragment.OnSelItemListener {

    @ViewInject(R.id.selPointTv)
    private TextView selPointTv;
    @ViewInject(R.id.selPerTv)
    private TextView selPerTv;
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    /**
     * Points the user may choose from and whose applications are listed; read once from the
     * arguments and also used to build the list request.
     */
    private ArrayList<PointInfo> pointInfos;
    /**
     * Built from the chosen PointInfo so it can be handed to the person picker as a Point; null
     * until a point is chosen.
     */
    private Point selPoint;
    private PointPer selPer;
    private Date startDate;
    private Date endDate;
    /**
     * 加班申请：PointName、TrueName、StartTime、EndTime（unix秒）
     */
    private ArrayList<JSONObject> applies;
    /**
     * Wraps the applies list itself, so refilling that list and notifying is enough to redraw the
     * rows.
     */
    private LvAdapter lvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "pointInfos"; commonLoadData iterates this list right away, so
        // a missing list fails there.
        pointInfos = getArguments().getParcelableArrayList("pointInfos");
        applies = new ArrayList<>();
        // The adapter and its backing list are created before the first load, so the response has
        // a place to go and onViewCreated can attach the same adapter.
        lvAdapter = new LvAdapter(applies);
        commonLoadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("加班申请");
        lv.setAdapter(lvAdapter);
    }

    @Event(R.id.selPointTv)
    private void selPointTvOnClick(View view) {
        AppSingleChoiceDialogFragment.showDialog(getFragmentManager(), "选择驻点", pointInfos, -1, this);
    }

    /**
     * Choosing the same point again keeps the person, while a different point resets it because
     * the person belongs to the old point. Example: point A with a person chosen, then A again
     * leaves both as they are, then B clears the person and shows the prompt again.
     */
    @Override
    public void onItemChoice(int index, PointInfo item) {
        // 换了驻点时已选的人员作废
        if (selPoint == null || !selPoint.getPointNO().equals(item.getPointNO())) {
            selPoint = new Point();
            selPoint.setPointNO(item.getPointNO());
            selPoint.setPointName(item.getPointName());
            selPointTv.setText("驻点：" + item.getPointName());
            selPer = null;
            selPerTv.setText("人员：请选择");
        }
    }

    @Event(R.id.selPerTv)
    private void selPerTvOnClick(View view) {
        if (selPoint == null) {
            toast("请选择驻点！");
            return;
        }
        // The person picker gets the chosen point in its arguments and reports back through
        // onSelItem. It is opened through MainNewActivity, so the host activity must be that
        // class.
        OvertimeSelectPersonFragment fragment = new OvertimeSelectPersonFragment();
        Bundle args = new Bundle();
        args.putParcelable("selPoint", selPoint);
        fragment.setArguments(args);
        fragment.setOnSelItemListener(this);
        ((MainNewActivity) getActivity()).startFragment(fragment);
    }

    @Override
    public void onSelItem(PointPer pointPer) {
        // Stored as given; the label adds the origin suffix from AppUtil.originPlaceSuffix.
        selPer = pointPer;
        selPerTv.setText("人员：" + pointPer.getTrueName() + AppUtil.originPlaceSuffix(pointPer.getOriginPlace()));
    }

    @Event(R.id.startTimeTv)
    private void startTimeTvOnClick(View view) {
        showTimePicker("加班开始时间", startDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startDate = date;
                startTimeTv.setText("开始时间：" + AppUtil.getTimeToString(date.getTime(), "yyyy/MM/dd HH:mm"));
            }
        });
    }

    @Event(R.id.endTimeTv)
    private void endTimeTvOnClick(View view) {
        showTimePicker("加班结束时间", endDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endDate = date;
                endTimeTv.setText("结束时间：" + AppUtil.getTimeToString(date.getTime(), "yyyy/MM/dd HH:mm"));
            }
        });
    }

    /**
     * Opens the picker as a dialog that shows year, month, day, hour and minute, with seconds
     * hidden. It starts at the earlier choice if there is one, otherwise at the current time.
     */
    private void showTimePicker(String title, Date date, OnTimeSelectListener listener) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        new TimePickerBuilder(getActivity(), listener).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText(title).setDate(cal).isDialog(true).build().show();
    }

    @Event(R.id.commitTv)
    private void commitTvOnClick(View view) {
        // The checks run in the order the form is filled in, and only the first missing value is
        // reported.
        if (selPoint == null) {
            toast("请选择驻点！");
            return;
        }
        if (selPer == null) {
            toast("请选择加班人员！");
            return;
        }
        if (startDate == null) {
            toast("请选择加班开始时间！");
            return;
        }
        // The end must be strictly later than the start, so equal start and end times are rejected
        // just like an earlier end.
        if (endDate == null || !endDate.after(startDate)) {
            toast("请选择正确的加班结束时间！");
            return;
        }
        // Date.getTime gives milliseconds; both times go through AppUtil.getUnixTime before being
        // sent as strings.
        RequestParams params = new RequestParams(UrlPath.OVERTIME_APPLICATION_ADD_URL);
        params.addBodyParameter("token", ((MyApplication) getActivity().getApplication()).user.getToken());
        params.addBodyParameter("point_no", selPoint.getPointNO());
        params.addBodyParameter("user_no", selPer.getUserNO());
        params.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(startDate.getTime())));
        params.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(endDate.getTime())));
        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "success" value of "1" counts, and a missing field reads as "" and
                    // falls to the message branch. On success the point stays chosen for the next
                    // entry, while the person and times are cleared and the list is reloaded.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        toast("提交成功！");
                        selPer = null;
                        startDate = null;
                        endDate = null;
                        selPerTv.setText("人员：请选择");
                        startTimeTv.setText("开始时间：请选择");
                        endTimeTv.setText("结束时间：请选择");
                        commonLoadData();
                    } else {
                        toast(jsonObject.optString("msg", "提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("提交失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        // The progress dialog is shown after the post has started and is given its Cancelable.
        showProgressDialog("正在提交数据...", null, cancelable);
    }

    @Override
    public void commonLoadData() {
        // 驻点编号以"|编号1|编号2|"的形式传递
        StringBuilder pointNoList = new StringBuilder("|");
        // For points numbered 12 and 34 the loop yields "|12|34|"; with no points the value is
        // just "|".
        for (int i = 0; i < pointInfos.size(); i++) {
            pointNoList.append(pointInfos.get(i).getPointNO()).append("|");
        }
        RequestParams params = new RequestParams(UrlPath.OVERTIME_APPLICATION_LIST_URL);
        params.addBodyParameter("token", ((MyApplication) getActivity().getApplication()).user.getToken());
        params.addBodyParameter("point_no_list", pointNoList.toString());
        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        // Cleared before refilling so that a reload after a submission does not
                        // repeat rows.
                        applies.clear();
                        // A missing or non-array "data" throws JSONException and takes the same
                        // retry path as a failed response.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            applies.add(data.getJSONObject(i));
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful load, so the empty
                        // text does not appear while the first request is pending.
                        lv.setEmptyView(emptyTv);
                    } else {
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
                // Runs after either branch, so the dialog closes on success, failure and parse
                // error alike.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setRefreshTvEnable(true, "加载失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...", null, cancelable);
    }

    @ResId(R.layout.listview_overtime_apply)
    private class LvAdapter extends BaseListViewAdapter<JSONObject> {

        public LvAdapter(List<JSONObject> list) {
            super(getActivity(), list);
        }

        @Override
        public void convert(BaseViewHolder holder, JSONObject apply, int position) {
            TextView perNameTv = holder.getView(R.id.perNameTv);
            TextView pointNameTv = holder.getView(R.id.pointNameTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            perNameTv.setText("加班人员：" + apply.optString("TrueName"));
            pointNameTv.setText("驻点：" + apply.optString("PointName"));
            timeTv.setText("加班时间：" + AppUtil.getUnixTimeToString(apply.optLong("StartTime"), "yyyy/MM/dd HH:mm")
                    + " 至 " + AppUtil.getUnixTimeToString(apply.optLong("EndTime"), "yyyy/MM/dd HH:mm"));
        }
    }
}
