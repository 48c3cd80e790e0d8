/*
 * Loads and lists the staff of one post. The post comes as the Parcelable "pointInfo" extra, and
 * its name becomes the page title. commonLoadData posts the post's number to POINT_USER_LIST_2_URL
 * and parses the "data" array with Gson into PointPer objects. It refills the list the adapter
 * already holds, then shows the head count. Each row shows the person's name with the origin-place
 * suffix from AppUtil, and flags people whose relation status is "1".
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPer;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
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
 * 队伍情况：一个驻点的人员，已调配去支援其它驻点的人员单独标出。
 */
@ContentView(R.layout.activity_ranks_point_per_info)
public class RanksPointPerInfoActivity extends BaseActivity {

    @ViewInject(R.id.perCountTv)
    private TextView perCountTv;
    @ViewInject(R.id.lv)
    private ListView lv;

    private PointInfo pointInfo;
    /**
     * This is the same list instance the adapter wraps. It is refreshed with clear/addAll rather
     * than reassigned, so the adapter keeps seeing the current data.
     */
    private ArrayList<PointPer> pointPers;
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pointInfo = getIntent().getExtras().getParcelable("pointInfo");
        setTitle(pointInfo.getPointName());

        pointPers = new ArrayList<>();
        lvAdapter = new LvAdapter(pointPers);
        lv.setAdapter(lvAdapter);
        // The load runs once when the page is created. It overrides BaseActivity's commonLoadData.
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.POINT_USER_LIST_2_URL);
        params.addBodyParameter("point_no", pointInfo.getPointNO());
        // The request handle returned by x.http().post is handed to showProgressDialog together
        // with the message.
        showProgressDialog("正在加载数据...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The success flag is compared as the string "1". A missing flag reads as ""
                    // and goes to the else branch, which toasts the server's "msg" or the default
                    // text.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Type type = new TypeToken<ArrayList<PointPer>>() {
                        }.getType();
                        // getString throws JSONException when "data" is absent, and the catch
                        // below handles that. If "data" parses to null, the list is just emptied
                        // and the count shows 0.
                        ArrayList<PointPer> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        pointPers.clear();
                        if (list != null) {
                            pointPers.addAll(list);
                        }
                        lvAdapter.notifyDataSetChanged();
                        // The count is taken after the refill. For example, three returned entries
                        // show "驻点人数：3 人".
                        perCountTv.setText("驻点人数：" + pointPers.size() + " 人");
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                // This sits after the try/catch, so the dialog closes in the success,
                // server-failure and parse-failure paths alike.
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

    @ResId(R.layout.listview_ranks_point_per)
    private class LvAdapter extends BaseListViewAdapter<PointPer> {

        public LvAdapter(List<PointPer> list) {
            super(RanksPointPerInfoActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, PointPer pointPer, int position) {
            TextView perNameTv = holder.getView(R.id.perNameTv);
            TextView statusTv = holder.getView(R.id.statusTv);
            perNameTv.setText(pointPer.getTrueName() + AppUtil.originPlaceSuffix(pointPer.getOriginPlace()));
            // Only relation status "1" shows "已调配支援". Any other value, null included, sets empty
            // text, so a row never keeps an earlier row's label if its view is reused.
            statusTv.setText("1".equals(pointPer.getRelationStatus()) ? "已调配支援" : "");
        }
    }
}
