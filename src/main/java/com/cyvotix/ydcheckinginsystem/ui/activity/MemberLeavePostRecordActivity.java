/*
 * Shows the leave-post records of one point at a time, chosen from the "pointInfos" extra.
 * pointIndex selects the current point and is shared by the load, add and change-point paths.
 * Picking another point in the single-choice dialog updates pointIndex and reloads. The add button
 * opens AddMemberLeavePostRecordActivity for that point. Each row's delete button asks for
 * confirmation, removes the record by ScheduleID, and then reloads. Records stay as raw
 * JSONObjects from the response and are read with opt getters in the adapter.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.ui.dialog.AppSingleChoiceDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 队员离岗登记：所选驻点的离岗登记列表，可删除登记，或为该驻点新增登记。
 */
@ContentView(R.layout.activity_member_leave_post_record)
public class MemberLeavePostRecordActivity extends BaseActivity implements AppSingleChoiceDialogFragment.OnItemChoiceListener<PointInfo> {

    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    private ArrayList<PointInfo> pointInfos;
    /**
     * Index into pointInfos for the point on screen. It starts at the first point and changes only
     * in onItemChoice.
     */
    private int pointIndex = 0;
    /**
     * 离岗登记：ScheduleID、TrueName、PostName、PostClassName、StartTime、EndTime（unix秒）、Memo
     */
    private ArrayList<JSONObject> records;
    /**
     * Holds the records list by reference, so filling records and calling notifyDataSetChanged
     * updates the rows.
     */
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("队员离岗登记");

        // The extra is required. An empty list fails at pointInfos.get(pointIndex) in
        // commonLoadData.
        pointInfos = getIntent().getExtras().getParcelableArrayList("pointInfos");
        setToolsTvText("更换驻点");
        // With one point there is nothing to switch to, so the change-point button is disabled.
        setToolsTvEnabled(pointInfos.size() > 1);
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current pointIndex is passed as the preselected item, so the dialog opens on
                // the point already shown.
                AppSingleChoiceDialogFragment.showDialog(getSupportFragmentManager(), "选择驻点", pointInfos, pointIndex, MemberLeavePostRecordActivity.this);
            }
        });

        records = new ArrayList<>();
        lvAdapter = new LvAdapter(records);
        lv.setAdapter(lvAdapter);
        commonLoadData();
    }

    @Override
    public void onItemChoice(int index, PointInfo itemData) {
        // The chosen index is stored before reloading, because commonLoadData reads the point
        // through pointIndex.
        pointIndex = index;
        commonLoadData();
    }

    @Event(R.id.addTv)
    private void addTvOnClick(View view) {
        Intent intent = new Intent(this, AddMemberLeavePostRecordActivity.class);
        // Passes the current point's PointInfo, so the new record is added for the point shown on
        // this screen.
        intent.putExtra("pointInfo", pointInfos.get(pointIndex));
        // 登记成功后返回RESULT_OK，由BaseActivity.onActivityResult重新加载列表
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Override
    public void commonLoadData() {
        // The header switches to the new point's name at once, before its records arrive.
        pointNameTv.setText("驻点：" + pointInfos.get(pointIndex).getPointName());
        // Old rows are cleared and redrawn before the request, so the previous point's records do
        // not appear under the new point's name, even if this load fails.
        records.clear();
        lvAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(UrlPath.SCHEDULE_LIST_UNCHECK_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // The server filters records by point_no, which is taken from the same PointInfo as the
        // header.
        params.addBodyParameter("point_no", pointInfos.get(pointIndex).getPointNO());
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        // getJSONArray throws if "data" is missing or not an array. The catch
                        // handles it with a toast, and the list stays empty.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            records.add(data.getJSONObject(i));
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The empty view is attached only once a load has succeeded, so the empty
                        // text does not show during the first request.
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

    private void deleteRecord(String scheduleId) {
        RequestParams params = new RequestParams(UrlPath.SCHEDULE_LIST_UNCHECK_DELETE_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // scheduleId comes from the row's ScheduleID. A record without that key sends an empty
        // string.
        params.addBodyParameter("schedule_id", scheduleId);
        showProgressDialog("正在提交数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                // Dismissed first, because a successful delete calls commonLoadData, which opens
                // its own progress dialog.
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        toast("删除成功！");
                        // Reloads from the server instead of removing the JSONObject locally, so
                        // the rows match what remains stored.
                        commonLoadData();
                    } else {
                        toast(jsonObject.optString("msg", "删除失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("删除失败，请重试！");
                }
            }

            @Override
            public void onClearLoadBar() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("删除失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @ResId(R.layout.listview_member_leave_post_record)
    private class LvAdapter extends BaseListViewAdapter<JSONObject> {

        public LvAdapter(List<JSONObject> list) {
            super(MemberLeavePostRecordActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, final JSONObject record, int position) {
            TextView perNameTv = holder.getView(R.id.perNameTv);
            TextView postTv = holder.getView(R.id.postTv);
            TextView startDateTv = holder.getView(R.id.startDateTv);
            TextView endDateTv = holder.getView(R.id.endDateTv);
            TextView memoTv = holder.getView(R.id.memoTv);
            TextView delTv = holder.getView(R.id.delTv);
            perNameTv.setText("队员：" + record.optString("TrueName"));
            // optString returns an empty string for a missing key, so a record without
            // PostClassName shows only the post name.
            postTv.setText(record.optString("PostName") + record.optString("PostClassName"));
            // optLong returns 0 for a missing or non-numeric time, which is formatted as unix time
            // 0 instead of failing.
            startDateTv.setText("开始时间：" + AppUtil.getUnixTimeToString(record.optLong("StartTime"), "yyyy/MM/dd HH:mm"));
            endDateTv.setText("结束时间：" + AppUtil.getUnixTimeToString(record.optLong("EndTime"), "yyyy/MM/dd HH:mm"));
            memoTv.setText("离岗原因：" + record.optString("Memo"));
            delTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.showAlertDialog(MemberLeavePostRecordActivity.this, "提示", "确认删除该离岗登记吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ScheduleID is read from the row's JSONObject when the dialog is
                            // confirmed and passed to deleteRecord.
                            deleteRecord(record.optString("ScheduleID"));
                        }
                    });
                }
            });
        }
    }
}
