/*
 * Shows one month of history records of a single push type, each labelled as fed back, and opens a
 * dialog with a record's feedback text when its row is tapped. The loading flow matches
 * MessageListActivity: push_type comes from the intent and the month from SelDateLayout. Every
 * refresh runs commonLoadData, including the initial post, both pull directions and a date change.
 * commonLoadData clears the list and refetches the whole month with type 2. Rows have a fixed
 * label and no button action, so showCauseDefiniteDialog is the only interaction.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Dialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.MessageInfo;
import com.cyvotix.ydcheckinginsystem.ui.view.SelDateLayout;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息列表
 */

@ContentView(R.layout.activity_message_record_list)
public class MessageRecordListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, SelDateLayout.OnDateChangerListener {

    @ViewInject(R.id.selDateLayout)
    private SelDateLayout selDateLayout;

    @ViewInject(R.id.lv)
    private PullToRefreshListView lv;

    /**
     * Required extra from the launching intent. getExtras() is null when no extras were supplied,
     * and onCreate would then throw.
     */
    private String push_type;
    /**
     * Shared by reference with the adapter and indexed by the item click listener, so it must stay
     * in step with the rows on screen.
     */
    private ArrayList<MessageInfo> messageInfos;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        push_type = getIntent().getExtras().getString("push_type");
        setTitle(AppUtil.getMessageText(push_type) + "提醒");

        selDateLayout.setOnDateChangerListener(this);
        messageInfos = new ArrayList<>();
        myAdapter = new MyAdapter(messageInfos);
        lv.setAdapter(myAdapter);
        lv.setOnRefreshListener(this);

        // Deferred until after layout so the refresh header can be drawn. setRefreshing then
        // triggers the refresh listener, which loads the data.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setRefreshing();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as position 0, so data rows start at
                // position 1. Tapping the first record gives position 1 and reads index 0.
                showCauseDefiniteDialog(messageInfos.get(position - 1).getFeedBack());
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        commonLoadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        commonLoadData();
    }

    /**
     * Same request as the unfiltered list except for type 2. The list is emptied before the
     * request, so a failed load leaves it blank.
     */
    @Override
    public void commonLoadData() {
        messageInfos.clear();
        myAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(UrlPath.PUSH_LOG_LIST_PUSH_HISTORY_URL);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        params.addBodyParameter("type", "2");
        params.addBodyParameter("push_type", push_type);
        params.addBodyParameter("year", AppUtil.getTimeToString(selDateLayout.getNowDate().getTime(), "yyyy"));
        // The month uses the M pattern, so single-digit months are sent without a leading zero,
        // for example 3 rather than 03.
        params.addBodyParameter("month", AppUtil.getTimeToString(selDateLayout.getNowDate().getTime(), "M"));
        x.http().post(params, new StringCallback(MessageRecordListActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<MessageInfo>>() {
                        }.getType();
                        ArrayList<MessageInfo> list = gson.fromJson(jsonObject.getString("data"), type);
                        // The decoded array fills the just-cleared list, so nothing from earlier
                        // loads is kept.
                        messageInfos.addAll(list);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        toast("数据加载失败，请刷新重试！");
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                lv.onRefreshComplete();
            }

            // onClearLoadBar is a StringCallback hook that also closes the refresh header,
            // alongside the success and error paths.
            @Override
            public void onClearLoadBar() {
                lv.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络出错啦，请刷新重试！");
                lv.onRefreshComplete();
                LogUtil.e("onError", ex);
            }
        });
    }

    @Override
    public void onDateChanger(Date nowDate) {
        lv.setRefreshing();
    }

    @ResId(R.layout.listview_message_center)
    @SuppressWarnings("All")
    private class MyAdapter extends BaseListViewAdapter<MessageInfo> {
        public MyAdapter(List<MessageInfo> list) {
            super(MessageRecordListActivity.this, list);
        }

        /**
         * Uses the same row layout as the unfiltered list. Here the button shows a fixed fed-back
         * label and gets no click action, so tapping the row is handled by the list's item
         * listener.
         */
        @Override
        public void convert(BaseViewHolder holder, MessageInfo messageInfo, int position) {
            TextView nameTv = holder.getView(R.id.nameTv);
            TextView dateTv = holder.getView(R.id.dateTv);
            TextView postInfoTv = holder.getView(R.id.postInfoTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            TextView btnTv = holder.getView(R.id.btnTv);

            btnTv.setText("已反馈");

            nameTv.setText("队员：" + messageInfo.getTrueName());
            dateTv.setText(AppUtil.getUnixTimeToString(messageInfo.getTime(), "yy/MM/dd"));
            postInfoTv.setText(messageInfo.getPointName());
            postInfoTv.append("-");
            postInfoTv.append(messageInfo.getPostName());
            timeTv.setText(messageInfo.getWorkTime());
        }
    }

    /**
     * 注明原因 弹窗
     *
     */
    private void showCauseDefiniteDialog(String fackBackStr) {
        // Builds a title-less dialog for the given feedback text. closeIv and submitTv share one
        // listener, and both cases fall through to the same dismiss.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cause_definite);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.closeIv://关闭
                    case R.id.submitTv:
                        dialog.dismiss();
                        break;
                }
            }
        };
        dialog.findViewById(R.id.closeIv).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.submitTv).setOnClickListener(onClickListener);

        //整理数据
        if (TextUtils.isEmpty(fackBackStr)) {
            // A null or empty feedback string shows the fixed msgTv view instead, and msg3Tv stays
            // hidden.
            dialog.findViewById(R.id.msgTv).setVisibility(View.VISIBLE);
        } else {
            // Non-empty feedback goes into msg3Tv, which is made scrollable so long text stays
            // inside the dialog.
            TextView msg3Tv = (TextView) dialog.findViewById(R.id.msg3Tv);
            msg3Tv.setVisibility(View.VISIBLE);
            msg3Tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            msg3Tv.setText(fackBackStr);
        }

        // Back presses and touches outside also dismiss the dialog, so the two buttons are not the
        // only way to close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
