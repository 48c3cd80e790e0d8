/*
 * Shows per-category counts of pending items for the signed-in user and lets each row open its own
 * list. commonLoadData posts the user number to the push-log list endpoint and writes five counts
 * from the response's data object into the five counter views. It runs once after creation, on
 * swipe refresh, and whenever the application reports a new message while this screen is its
 * registered listener. Each category row opens MemberLeaveActivity or MessageListActivity for a
 * result, and both exit paths route back to MainActivity with the refresh flag instead of only
 * finishing.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.MessageInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 事件中心
 */

@ContentView(R.layout.activity_message_center)
public class MessageCenterActivity extends BaseActivity implements MyApplication.OnNewMessageInfoListener {

    /**
     * Swipe container whose spinner is switched on at the start of every load and switched off
     * after success, a parse failure or a network error.
     */
    @ViewInject(R.id.contentLayout)
    private SwipeRefreshLayout contentLayout;

    /**
     * itemNumTv1 holds LeaveCount, and itemNumTv2 to itemNumTv5 hold PushLogCount2 to
     * PushLogCount5. These match the push_type values 2 to 5 sent by the four message rows, so the
     * row opened with push_type 2 is counted in itemNumTv2.
     */
    @ViewInject(R.id.itemNumTv1)
    private TextView itemNumTv1;
    @ViewInject(R.id.itemNumTv2)
    private TextView itemNumTv2;
    @ViewInject(R.id.itemNumTv3)
    private TextView itemNumTv3;
    @ViewInject(R.id.itemNumTv4)
    private TextView itemNumTv4;
    @ViewInject(R.id.itemNumTv5)
    private TextView itemNumTv5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("事件中心");
        AppUtil.setColorSchemeResources(contentLayout);
        contentLayout.setOnRefreshListener(this);

        // The first load is queued on the layout so it starts once the view is attached, where the
        // spinner turned on in commonLoadData can be drawn.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                commonLoadData();
            }
        });

        // The toolbar return button and the hardware back key in onKeyDown both open MainActivity
        // with ref_flag REQUEST_CODE_REFRESH_DATA and then finish. Keep the two paths identical.
        setReturnBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MainActivity.class);
                intent.putExtra("ref_flag", REQUEST_CODE_REFRESH_DATA);
                startActivity(intent);
                animFinish();
            }
        });
    }

    /**
     * Registers this screen with the application on every resume so onNewMessageInfo fires for
     * incoming messages. Removal happens only in onDestroy, so the registration stays in place
     * while the screen is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication) getApplication()).registerNewMessageListener(this);
    }

    /**
     * Pausing sets the application's isNotification flag to true, and nothing in this class sets
     * it to any other value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).isNotification = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).removeNewMessageListener();
    }

    @Event(R.id.leaveLl)
    private void leaveLlOnClick(View v) {
        animStartActivityForResult(new Intent(MessageCenterActivity.this, MemberLeaveActivity.class), REQUEST_CODE_REFRESH_DATA);
    }

    /**
     * Opens the message list for push_type 2. MessageListActivity posts that string unchanged and
     * also passes it to AppUtil.getMessageText for its title.
     */
    @Event(R.id.messageInfoLl1)
    private void messageInfoLl1OnClick(View v) {
        Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
        intent.putExtra("push_type", "2");
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Event(R.id.messageInfoLl2)
    private void messageInfoLl2OnClick(View v) {
        Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
        intent.putExtra("push_type", "3");
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Event(R.id.messageInfoLl3)
    private void messageInfoLl3OnClick(View v) {
        Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
        intent.putExtra("push_type", "4");
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Event(R.id.messageInfoLl4)
    private void messageInfoLl4OnClick(View v) {
        Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
        intent.putExtra("push_type", "5");
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    /**
     * Reads the user number from the application's user object, so that user must already be set
     * when this screen loads.
     */
    @Override
    public void commonLoadData() {
        contentLayout.setRefreshing(true);

        RequestParams params = new RequestParams(UrlPath.PUSH_LOG_LIST_URL);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any success value other than the string 1, including a missing key, is
                    // treated as failure. A missing count key makes getString throw, which reaches
                    // the catch and shows the same toast.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        jsonObject = jsonObject.getJSONObject("data");
                        itemNumTv1.setText(jsonObject.getString("LeaveCount"));
                        itemNumTv2.setText(jsonObject.getString("PushLogCount2"));
                        itemNumTv3.setText(jsonObject.getString("PushLogCount3"));
                        itemNumTv4.setText(jsonObject.getString("PushLogCount4"));
                        itemNumTv5.setText(jsonObject.getString("PushLogCount5"));
                    } else {
                        toast("数据加载失败，请刷新重试！");
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Placed after the try/catch so the spinner stops whether or not the counts were
                // written.
                contentLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络出错啦，请刷新重试！");
                contentLayout.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * Called by the application for each new message while this screen is registered. Both
     * arguments are ignored, and the whole set of counts is reloaded.
     */
    @Override
    public void onNewMessageInfo(MessageInfo messageInfo, int messageCount) {
        commonLoadData();
        Toast.makeText(this, "收到新的通知！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the back key is consumed, and returning true stops the default finish. Every other key
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MessageCenterActivity.this, MainActivity.class);
            intent.putExtra("ref_flag", REQUEST_CODE_REFRESH_DATA);
            startActivity(intent);
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
