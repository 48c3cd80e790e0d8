/*
 * Shows one point's shift-schedule adjustment request and the shift classes it proposes. onCreate
 * shows the point name from the "PointAdjustment" extra right away. commonLoadData then fetches
 * the full request by its ID and overwrites the header, including the point name, with the
 * server's values. The proposed classes fill postClasses, a list the adapter holds by reference,
 * and each one renders as a name and a start-to-end range. The screen only displays data and
 * submits nothing.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.pointadjustment.PointAdjustment;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 驻点班制调整申请详情
 */
@ContentView(R.layout.activity_point_adjustment_info)
public class PointAdjustmentInfoActivity extends BaseActivity {

    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;
    @ViewInject(R.id.perNameTv)
    private TextView perNameTv;
    @ViewInject(R.id.addTimeTv)
    private TextView addTimeTv;
    @ViewInject(R.id.takeEffectTimeTv)
    private TextView takeEffectTimeTv;
    @ViewInject(R.id.memoTv)
    private TextView memoTv;
    @ViewInject(R.id.lv)
    private ListView lv;

    /**
     * Read once from the required extra. Its point name fills the header early, and its ID keys
     * the detail request.
     */
    private PointAdjustment pointAdjustment;
    /**
     * 调整后的班制：PostClassName、StartTime、EndTime（如"08:00"）
     */
    private ArrayList<JSONObject> postClasses;
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("班制调整申请");

        pointAdjustment = getIntent().getExtras().getParcelable("PointAdjustment");
        // Filled before the request so the header is not blank while loading. On success it is
        // replaced by the server's PointName.
        pointNameTv.setText("驻点：" + pointAdjustment.getPointName());

        postClasses = new ArrayList<>();
        lvAdapter = new LvAdapter(postClasses);
        lv.setAdapter(lvAdapter);
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.APPLY_POST_CLASS_ITEM_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // The request is keyed only by the adjustment's ID, so every header field below comes from
        // this response.
        params.addBodyParameter("id", pointAdjustment.getID());
        showProgressDialog("正在加载数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        // getJSONObject throws if "data" is missing or not an object. The catch
                        // then shows a toast, and the header keeps the extra's point name.
                        JSONObject data = jsonObject.getJSONObject("data");
                        pointNameTv.setText("驻点：" + data.optString("PointName"));
                        perNameTv.setText("申请人：" + data.optString("TrueName"));
                        // AddTime and RequireChangeTime are unix seconds, shown as dates only. A
                        // missing key gives 0 through optLong.
                        addTimeTv.setText("申请时间：" + AppUtil.getUnixTimeToString(data.optLong("AddTime"), "yyyy/MM/dd"));
                        takeEffectTimeTv.setText("生效时间：" + AppUtil.getUnixTimeToString(data.optLong("RequireChangeTime"), "yyyy/MM/dd"));
                        memoTv.setText("调整说明：" + data.optString("Memo"));
                        // Rows are replaced, not appended, so a second load does not duplicate the
                        // classes.
                        postClasses.clear();
                        // getJSONArray throws if PostClassList is missing. The catch then reports
                        // the failure, though the header fields above are already updated.
                        JSONArray list = data.getJSONArray("PostClassList");
                        for (int i = 0; i < list.length(); i++) {
                            postClasses.add(list.getJSONObject(i));
                        }
                        // Redraws the rows from postClasses, which the adapter holds.
                        lvAdapter.notifyDataSetChanged();
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                // The dialog is dismissed after every parsed outcome, whether success, refusal or
                // unreadable JSON.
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

    @ResId(R.layout.listview_point_adjustment_post_class)
    private class LvAdapter extends BaseListViewAdapter<JSONObject> {

        public LvAdapter(List<JSONObject> list) {
            super(PointAdjustmentInfoActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, JSONObject postClass, int position) {
            TextView postClassNameTv = holder.getView(R.id.postClassNameTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            postClassNameTv.setText(postClass.optString("PostClassName"));
            // Times are shown as sent, with no unix conversion, unlike the header dates. For
            // example, 08:00 and 16:00 display as 08:00 - 16:00.
            timeTv.setText(postClass.optString("StartTime") + " - " + postClass.optString("EndTime"));
        }
    }
}
