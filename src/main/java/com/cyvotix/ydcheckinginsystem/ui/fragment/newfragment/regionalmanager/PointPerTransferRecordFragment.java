/*
 * Lists the finished personnel transfers for the current user and company. onCreate builds the
 * backing list and adapter and starts commonLoadData. That method posts the user and company
 * numbers, parses the "data" array with Gson into PointPerTransfer objects and refills the list in
 * place. Each row shows the transfer type as text, the supported point, the initiator, the needed
 * and arrived head counts, and the start time.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPerTransfer;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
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
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 历史调动：已结束的人员调动。
 */
@ContentView(R.layout.fragment_point_per_transfer_record)
public class PointPerTransferRecordFragment extends BaseFragment {

    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.emptyTv)
    private TextView emptyTv;

    private ArrayList<PointPerTransfer> pointPerTransfers;
    private LvAdapter lvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pointPerTransfers = new ArrayList<>();
        // The adapter wraps this exact list, so commonLoadData refills it rather than replacing
        // it.
        lvAdapter = new LvAdapter(pointPerTransfers);
        commonLoadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("历史调动");
        lv.setAdapter(lvAdapter);
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_LIST_HISTORY_LIST_URL);
        params.addBodyParameter("user_no", ((MyApplication) getActivity().getApplication()).user.getUserNO());
        params.addBodyParameter("company_no", ((MyApplication) getActivity().getApplication()).user.getCompanyNO());
        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Type type = new TypeToken<ArrayList<PointPerTransfer>>() {
                        }.getType();
                        // Gson gives null when data is a JSON null, and the check below turns that
                        // into an empty list.
                        ArrayList<PointPerTransfer> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        // Cleared before adding, so repeated loads replace rows instead of
                        // appending to them.
                        pointPerTransfers.clear();
                        if (list != null) {
                            pointPerTransfers.addAll(list);
                        }
                        lvAdapter.notifyDataSetChanged();
                        // Set only after a successful load, so the empty text stays hidden while
                        // loading.
                        lv.setEmptyView(emptyTv);
                    } else {
                        // A response whose success field is not "1" takes the same retry path as a
                        // parse error.
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
                // Placed after the try so the dialog closes whatever the outcome.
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

    /**
     * 调动类型的文字，未知类型显示“未知”
     */
    private String getTypeText(String type) {
        if ("1".equals(type)) {
            return "驻点支援";
        } else if ("2".equals(type)) {
            return "新上点";
        } else if ("3".equals(type)) {
            return "同队长调动";
        }
        return "未知";
    }

    @ResId(R.layout.listview_point_per_transfer_record)
    private class LvAdapter extends BaseListViewAdapter<PointPerTransfer> {

        public LvAdapter(List<PointPerTransfer> list) {
            super(getActivity(), list);
        }

        @Override
        public void convert(BaseViewHolder holder, PointPerTransfer item, int position) {
            TextView eventTv = holder.getView(R.id.eventTv);
            TextView pointNameTv = holder.getView(R.id.pointNameTv);
            TextView perNameTv = holder.getView(R.id.perNameTv);
            TextView perNumTv = holder.getView(R.id.perNumTv);
            TextView startDateTv = holder.getView(R.id.startDateTv);
            eventTv.setText(getTypeText(item.getType()));
            pointNameTv.setText("被支援驻点：" + item.getPointName());
            perNameTv.setText("发起人：" + item.getTrueName());
            // Shows the requested head count next to the number already in place, e.g. 5 needed
            // with 3 arrived.
            perNumTv.setText("人员需求：" + item.getUserCount() + "名  到位：" + item.getInplaceCount() + "名");
            // getStartTime is formatted with AppUtil.getUnixTimeToString, the same formatter the
            // overtime list uses for its server timestamps.
            startDateTv.setText("调动开始时间：" + AppUtil.getUnixTimeToString(item.getStartTime(), "yyyy/MM/dd HH:mm"));
        }
    }
}
