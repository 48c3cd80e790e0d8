/*
 * Lists one month of messages of a single push type for the signed-in user and lets each message
 * be opened for a remark. The push_type extra fixes the category used for the title, the request
 * and the history screen, and the SelDateLayout supplies the month. Every refresh path ends in
 * commonLoadData: the posted initial refresh, either pull direction, a date change and
 * onRefreshDataToUi. commonLoadData empties the list and refetches the whole month, so there is no
 * paging. Row buttons pass the message, tagged with push_type, to MessageRemarkActivity for a
 * result.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.View;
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

@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, SelDateLayout.OnDateChangerListener {

    @ViewInject(R.id.selDateLayout)
    private SelDateLayout selDateLayout;

    @ViewInject(R.id.lv)
    private PullToRefreshListView lv;

    /**
     * Category code from the launching intent, such as 2 to 5 from the message center. It is sent
     * unchanged as the push_type request parameter and written into messages opened for a remark.
     */
    private String push_type;
    /**
     * Backing list shared by reference with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<MessageInfo> messageInfos;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an extras bundle containing push_type. getExtras() returns null for an intent
        // with no extras, and this call would then throw.
        push_type = getIntent().getExtras().getString("push_type");
        setTitle(AppUtil.getMessageText(push_type) + "提醒");
        // The result is set up front, so the caller that started this screen for a result gets
        // RESULT_OK however the screen is left.
        setResult(RESULT_OK);

        setToolsTvEnabled(true);
        setToolsTvText("历史事件");
        // The history button opens the feedback-record list for the same push_type.
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageListActivity.this, MessageRecordListActivity.class);
                intent.putExtra("push_type", push_type);
                animStartActivity(intent);
            }
        });

        selDateLayout.setOnDateChangerListener(this);
        messageInfos = new ArrayList<>();
        myAdapter = new MyAdapter(messageInfos);
        lv.setAdapter(myAdapter);
        lv.setOnRefreshListener(this);

        // This is posted so the refresh header can be shown after layout. setRefreshing calls the
        // refresh listener, which loads the month.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setRefreshing();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        commonLoadData();
    }

    /**
     * Pull-up does not fetch a next page; it reloads the same month exactly as pull-down does.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        commonLoadData();
    }

    @Override
    public void onRefreshDataToUi() {
        lv.setRefreshing();
    }

    @Override
    public void commonLoadData() {
        // Cleared before the request so the previous month's rows disappear while the new month
        // loads. A failed load therefore leaves the list empty.
        messageInfos.clear();
        myAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(UrlPath.PUSH_LOG_LIST_PUSH_HISTORY_URL);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        // Type 1 selects this list, while MessageRecordListActivity sends type 2 to the same
        // endpoint.
        params.addBodyParameter("type", "1");
        params.addBodyParameter("push_type", push_type);
        // Year and month both come from the selected date. The M pattern has no leading zero, so
        // March is posted as month 3, not 03.
        params.addBodyParameter("year", AppUtil.getTimeToString(selDateLayout.getNowDate().getTime(), "yyyy"));
        params.addBodyParameter("month", AppUtil.getTimeToString(selDateLayout.getNowDate().getTime(), "M"));
        x.http().post(params, new StringCallback(MessageListActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<MessageInfo>>() {
                        }.getType();
                        // The data field is a JSON array string that Gson decodes into MessageInfo
                        // objects. The TypeToken keeps the element type, which a plain ArrayList
                        // class would lose.
                        ArrayList<MessageInfo> list = gson.fromJson(jsonObject.getString("data"), type);
                        messageInfos.addAll(list);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        toast("数据加载失败，请刷新重试！");
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Reached after success, a non-1 flag or a parse error, so the refresh header
                // closes on all three paths. onClearLoadBar and onError close it on the callback's
                // other paths.
                lv.onRefreshComplete();
            }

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
            super(MessageListActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, final MessageInfo messageInfo, int position) {
            TextView nameTv = holder.getView(R.id.nameTv);
            TextView dateTv = holder.getView(R.id.dateTv);
            TextView postInfoTv = holder.getView(R.id.postInfoTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            TextView btnTv = holder.getView(R.id.btnTv);

            nameTv.setText("队员：" + messageInfo.getTrueName());
            dateTv.setText(AppUtil.getUnixTimeToString(messageInfo.getTime(), "yy/MM/dd"));
            postInfoTv.setText(messageInfo.getPointName());
            // The location text is built as the point name, a hyphen, then the post name.
            postInfoTv.append("-");
            postInfoTv.append(messageInfo.getPostName());
            timeTv.setText(messageInfo.getWorkTime());

            btnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MessageListActivity.this, MessageRemarkActivity.class);
                    // The push type is written into the row's object before it goes into the
                    // intent, so the remark screen receives the category along with the message.
                    messageInfo.setPushType(push_type);
                    intent.putExtra("messageInfo", messageInfo);
                    animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
                }
            });
        }
    }
}
