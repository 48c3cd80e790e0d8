/*
 * Shows one leave record and its approval log, fetched by the id that the list screen passes as
 * the "leaveId" extra. onCreate stores that id and posts the first commonLoadData. That call hides
 * contentView, sends a GET with the token and id, and fills the text views and the log list from
 * the response's data object. contentView becomes visible again only when the whole response
 * parses. A failure flag, a missing field or a network error leaves it hidden and shows a toast,
 * and every callback path stops the refresh spinner.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveLog;
import com.cyvotix.ydcheckinginsystem.ui.adapter.ApplyInfoLvAdapter;
import com.cyvotix.ydcheckinginsystem.ui.view.MyListView;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_member_leave_record_info)
public class MemberLeaveRecordInfoActivity extends BaseActivity
{
    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;
    @ViewInject(R.id.contentView)
    private LinearLayout contentView;
    @ViewInject(R.id.nameTv)
    private TextView nameTv;
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;
    @ViewInject(R.id.daysTv)
    private TextView daysTv;
    @ViewInject(R.id.daysTv1)
    private TextView daysTv1;
    @ViewInject(R.id.memoTv)
    private TextView memoTv;
    @ViewInject(R.id.applyInfoLv)
    private MyListView applyInfoLv;

    private String leaveId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("请假详细");
        // Read once here and reused by every reload.
        leaveId = getIntent().getExtras().getString("leaveId");
        AppUtil.setColorSchemeResources(srl);
        srl.setOnRefreshListener(this);
        srl.post(new Runnable()
        {
            @Override
            public void run()
            {
                commonLoadData();
            }
        });
    }

    @Override
    public void commonLoadData()
    {
        srl.setRefreshing(true);
        // Hidden until a load succeeds, so stale or half-filled values are not shown.
        contentView.setVisibility(View.GONE);

        RequestParams params = new RequestParams(UrlPath.LEAVE_ITEM_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("id", leaveId);
        x.http().get(params, new StringCallback(this)
        {
            @Override
            public void onResultSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", "")))
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        nameTv.setText("队员：");
                        nameTv.append(data.getString("TrueName"));
                        // StartTime and EndTime are read as longs and formatted with the weekday
                        // in parentheses.
                        startTimeTv.setText(AppUtil.getUnixTimeToString(data.getLong("StartTime"), "yyyy/MM/dd(E)"));
                        endTimeTv.setText(AppUtil.getUnixTimeToString(data.getLong("EndTime"), "yyyy/MM/dd(E)"));
                        daysTv.setText("请假");
                        daysTv.append(data.getString("Days"));
                        daysTv.append("天");
                        // Actual days are shown only for status "9"; other statuses use INVISIBLE,
                        // so the row keeps its space in the layout.
                        if ("9".equals(data.getString("Status")))
                        {
                            daysTv1.setVisibility(View.VISIBLE);
                            daysTv1.setText("实际休假：");
                            daysTv1.append(data.getString("ActualDays"));
                            daysTv1.append("天");
                        }
                        else
                            daysTv1.setVisibility(View.INVISIBLE);
                        memoTv.setText(data.getString("Memo"));
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<LeaveLog>>()
                        {
                        }.getType();
                        // LeaveLogList is read as a JSON array string and parsed with Gson into
                        // LeaveLog objects for the adapter.
                        ArrayList<LeaveLog> leaveLogs = gson.fromJson(data.getString("LeaveLogList"), type);
                        applyInfoLv.setAdapter(new ApplyInfoLvAdapter(MemberLeaveRecordInfoActivity.this, leaveLogs));
                        // Reached only after every getString and getLong above succeeded, since
                        // any missing key throws JSONException first.
                        contentView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // The server's msg is shown when present, otherwise the generic failure
                        // text.
                        toast(jsonObject.optString("msg", "数据加载失败，请稍后重试！"));
                    }
                }
                catch (JSONException e)
                {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请稍后重试！");
                }
                srl.setRefreshing(false);
            }

            @Override
            public void onLoginInvalid()
            {
                super.onLoginInvalid();
                srl.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                toast("网络出错啦，请刷新重试！");
                srl.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }
}
