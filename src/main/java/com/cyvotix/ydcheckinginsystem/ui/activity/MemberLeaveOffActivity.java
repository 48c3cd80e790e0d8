/*
 * Lists team members whose leave was approved (request type 2) and lets the manager end a leave as
 * of the current time. commonLoadData fetches the list into leaveInfos. The adapter holds that
 * same list object, so refilling it and calling notifyDataSetChanged redraws the rows. Each row's
 * back button asks for confirmation and then calls leaveOff with that row's LeaveInfo. A
 * successful leaveOff calls commonLoadData again, so the list shows the server's state after the
 * change.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 队员销假管理：列出请假已审批通过、尚未归队的队员，为归队的队员销假。
 */
@ContentView(R.layout.activity_member_leave_off)
public class MemberLeaveOffActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    /**
     * This is the list object handed to LvAdapter. It must be changed in place with clear and
     * addAll, not reassigned, or the adapter keeps showing the old list.
     */
    private ArrayList<LeaveInfo> leaveInfos;
    /**
     * Created before the first load, because the load callback calls notifyDataSetChanged on it.
     */
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("队员销假管理");

        leaveInfos = new ArrayList<>();
        lvAdapter = new LvAdapter(leaveInfos);
        lv.setAdapter(lvAdapter);
        // Runs after the adapter is attached, so the rows can appear as soon as the response
        // arrives.
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.LEAVE_AUDITOR_LEAVE_LIST_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // type 2：审批通过、正在休假的请假
        params.addBodyParameter("type", "2");
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        // The anonymous TypeToken subclass captures the generic
                        // ArrayList<LeaveInfo> type that Gson needs. With a plain ArrayList class,
                        // Gson would produce untyped maps.
                        Type type = new TypeToken<ArrayList<LeaveInfo>>() {
                        }.getType();
                        // getString throws JSONException when "data" is missing, and the catch
                        // below handles it. A JSON null arrives at Gson as the text null and comes
                        // back as a null list, which the check below handles.
                        ArrayList<LeaveInfo> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        // The list is cleared only after a successful parse, so a failed reload
                        // leaves the previous rows on screen.
                        leaveInfos.clear();
                        if (list != null) {
                            leaveInfos.addAll(list);
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful load, so the empty
                        // message does not show while the first request is still pending.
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

    /**
     * 以今天为归队日为队员销假
     */
    private void leaveOff(LeaveInfo leaveInfo) {
        RequestParams params = new RequestParams(UrlPath.POINT_PERSON_ADVANCE_BACK_ADD_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // Identifies the leave to end by the ID of the LeaveInfo from the confirmed row.
        params.addBodyParameter("leave_id", leaveInfo.getID());
        // back_time is the current time from AppUtil.getUnixTime, so the leave ends at the moment
        // of submission, not on a chosen date.
        params.addBodyParameter("back_time", String.valueOf(AppUtil.getUnixTime()));
        showProgressDialog("正在提交数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                // Dismissed before parsing, because a success calls commonLoadData, which opens
                // its own progress dialog.
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        toast("销假成功！");
                        // Reloads instead of removing the row locally, so the list matches what
                        // the server now reports.
                        commonLoadData();
                    } else {
                        toast(jsonObject.optString("msg", "销假失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("销假失败，请重试！");
                }
            }

            @Override
            public void onClearLoadBar() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("销假失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @ResId(R.layout.listview_member_leave_off)
    private class LvAdapter extends BaseListViewAdapter<LeaveInfo> {

        public LvAdapter(List<LeaveInfo> list) {
            super(MemberLeaveOffActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, final LeaveInfo leaveInfo, int position) {
            TextView perNameTv = holder.getView(R.id.perNameTv);
            TextView dateTv = holder.getView(R.id.dateTv);
            TextView daysTv = holder.getView(R.id.daysTv);
            TextView backTv = holder.getView(R.id.backTv);
            perNameTv.setText("队员：");
            perNameTv.append(leaveInfo.getTrueName());
            dateTv.setText(AppUtil.getUnixTimeToString(leaveInfo.getStartTime(), "yyyy/MM/dd"));
            dateTv.append("至");
            dateTv.append(AppUtil.getUnixTimeToString(leaveInfo.getEndTime(), "yyyy/MM/dd"));
            daysTv.setText("请假");
            // getDays is appended as is, between the two fixed words, so the row reads as leave
            // plus the day count plus days.
            daysTv.append(leaveInfo.getDays());
            daysTv.append("天");
            // A new listener is set on every bind, so the button acts on the member this row
            // currently displays.
            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member's name goes into the confirmation text, so the manager sees whose
                    // leave ends today before leaveOff is called.
                    AppUtil.showAlertDialog(MemberLeaveOffActivity.this, "提示",
                            "确认队员" + leaveInfo.getTrueName() + "今日归队并销假吗？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    leaveOff(leaveInfo);
                                }
                            });
                }
            });
        }
    }
}
