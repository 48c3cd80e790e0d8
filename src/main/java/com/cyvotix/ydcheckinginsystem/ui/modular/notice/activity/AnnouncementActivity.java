/*
 * Shows the notices fetched from the server and opens a notice's page when one is tapped. onCreate
 * hands the single notices list to LvAdapter once, and every later load clears and refills that
 * same list, then calls notifyDataSetChanged. commonLoadData posts the user's token to
 * NOTICE_LIST, and onRestart runs it again. LvAdapter draws one row per notice, with a dot on
 * unread ones.
 */
package com.cyvotix.ydcheckinginsystem.ui.modular.notice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.ui.activity.AppNoticeActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.bean.NoticeListBean;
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
 * 公告列表：未读的公告带红点，点击打开公告页面。
 */
@ContentView(R.layout.activity_announcement)
public class AnnouncementActivity extends BaseActivity {

    /**
     * Bound by xUtils view injection to views of the layout named in ContentView.
     */
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    /**
     * The adapter keeps this reference, so loads must clear and refill it in place; assigning a
     * new list here would leave the adapter showing stale rows.
     */
    private ArrayList<NoticeListBean> notices;
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("公告");

        notices = new ArrayList<>();
        lvAdapter = new LvAdapter(notices);
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AnnouncementActivity.this, AppNoticeActivity.class);
                // Flag arrives as a string and is parsed to int for the "flag" extra; position
                // indexes notices directly, matching the adapter's order.
                intent.putExtra("flag", Integer.parseInt(notices.get(position).getFlag()));
                intent.putExtra("ReseID", notices.get(position).getReseID());
                animStartActivity(intent);
            }
        });
        commonLoadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从公告页面返回后阅读状态可能已变，重新加载
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.NOTICE_LIST);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // The handle returned by x.http().post is passed to showProgressDialog with the message;
        // success, onClearLoadBar and onError each dismiss the dialog.
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success means the string "1". Any other value shows the server's msg, or the
                    // fallback text when msg is absent.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Type type = new TypeToken<ArrayList<NoticeListBean>>() {
                        }.getType();
                        // A TypeToken is needed because the ArrayList's element type is erased at
                        // runtime. A JSON null for data gives a null list, which leaves notices
                        // empty.
                        ArrayList<NoticeListBean> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        notices.clear();
                        if (list != null) {
                            notices.addAll(list);
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful load, so "no notices"
                        // does not show while the first request is still running.
                        lv.setEmptyView(emptyTv);
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                // Runs after both a parsed reply and a JSON failure, so the dialog closes either
                // way.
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

    @ResId(R.layout.listview_announcement)
    private class LvAdapter extends BaseListViewAdapter<NoticeListBean> {

        public LvAdapter(List<NoticeListBean> list) {
            super(AnnouncementActivity.this, list);
        }

        /**
         * Called for each row. Any IsRead other than "1", null included, keeps the dot visible;
         * INVISIBLE still keeps the dot's space in the row.
         */
        @Override
        public void convert(BaseViewHolder holder, NoticeListBean notice, int position) {
            View dotView = holder.getView(R.id.dotView);
            TextView noticeTitleTv = holder.getView(R.id.noticeTitleTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            // IsRead为"1"表示已读
            dotView.setVisibility("1".equals(notice.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            noticeTitleTv.setText(notice.getTitle());
            timeTv.setText(notice.getAddTime());
        }
    }
}
