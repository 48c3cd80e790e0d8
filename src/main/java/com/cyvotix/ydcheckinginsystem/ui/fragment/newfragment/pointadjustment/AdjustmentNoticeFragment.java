/*
 * Lists the current user's point adjustments that carry status "2" in a pull-to-refresh list. The
 * flow matches AdjustmentApplyFragment: commonLoadData posts the token and fixed paging to the
 * same endpoint, Gson replaces the held list, the adapter is notified, and the count goes to this
 * fragment's own listener. Tapping a row opens PointAdjustmentInfoActivity with that adjustment.
 * Each row shows only the point name and the requested change date.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.pointadjustment;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.pointadjustment.PointAdjustment;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PointAdjustmentInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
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

@ContentView(R.layout.fragment_adjustment_notice)
public class AdjustmentNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.lv)
    private ListView lv;

    @ViewInject(R.id.srl1)
    private SwipeRefreshLayout srl1;

    private LvAdapter lvAdapter;
    /**
     * Null until the first successful load; each successful load replaces it.
     */
    private ArrayList<PointAdjustment> pointAdjustments;
    private OnApplyNoticeDataChangerListener onApplyNoticeDataChangerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists before any data does; getCount treats a null list as empty.
        lvAdapter = new LvAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMytoolEnabled(false);

        AppUtil.setColorSchemeResources(srl1);
        // The fragment handles pull-to-refresh through the onRefresh it overrides below.
        srl1.setOnRefreshListener(this);

        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(this);


        if (pointAdjustments == null) {
            // The first load is deferred to the view's message queue, and it runs only when no
            // list is held yet, so recreating the view does not refetch.
            srl1.post(new Runnable() {
                @Override
                public void run() {
                    commonLoadData();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), PointAdjustmentInfoActivity.class);
        // The row's adjustment is taken by position from pointAdjustments, since getItem returns
        // null.
        intent.putExtra("PointAdjustment", pointAdjustments.get(i));
        ((BaseActivity) getActivity()).animStartActivity(intent);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        // The spinner covers both the first load and pulled refreshes; every callback path clears
        // it.
        srl1.setRefreshing(true);
        RequestParams params = new RequestParams(UrlPath.APPLY_POST_CLASS_URL);
        params.addBodyParameter("token", ((MyApplication) getActivity().getApplication()).user.getToken());
        // Status "2" is the only parameter that differs from the request in
        // AdjustmentApplyFragment.
        params.addBodyParameter("status", "2");
        params.addBodyParameter("page", "1");
        // Only the first page, capped at 500 rows, is loaded.
        params.addBodyParameter("limit", "500");
        x.http().post(params, new StringCallback(this) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<PointAdjustment>>(){}.getType();
                        pointAdjustments = gson.fromJson(jsonObject.getString("data"), type);

                        lvAdapter.notifyDataSetChanged();

                        if (onApplyNoticeDataChangerListener != null) {
                            // The listener gets the new list size, for example 0 when the data
                            // array is empty.
                            onApplyNoticeDataChangerListener.onApplyNoticeDataChanger(pointAdjustments.size());
                        }
                    } else {
                        // A reply whose "success" is not "1" keeps the old list and enables the
                        // refresh prompt.
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
                srl1.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setRefreshTvEnable(true, "加载失败，网络连接错误，点击重试！");
                srl1.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    private class LvAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public LvAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Returns 0 until data has loaded.
            return pointAdjustments == null ? 0 : pointAdjustments.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.listview_adjustment_apply, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.pointNameTv = (TextView) view.findViewById(R.id.pointNameTv);
                viewHolder.addTimeTv = (TextView) view.findViewById(R.id.addTimeTv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.pointNameTv.setText(pointAdjustments.get(i).getPointName());
            // Despite the view's id, this field shows the requested change time, not the time the
            // record was added, formatted as yyyy/MM/dd.
            viewHolder.addTimeTv.setText(AppUtil.getUnixTimeToString(pointAdjustments.get(i).getRequireChangeTime(), "yyyy/MM/dd"));

            // Even positions are white and odd positions are gray; the background is reset on each
            // bind because rows are recycled.
            if ((i % 2) == 0) {
                view.setBackgroundResource(R.color.bg_white);
            } else {
                view.setBackgroundResource(R.color.bg_gray_6);
            }

            return view;
        }
    }

    private class ViewHolder {
        public TextView pointNameTv;
        public TextView addTimeTv;
    }

    /**
     * A single listener is held; a new call replaces the previous one.
     */
    public void setOnApplyNoticeDataChangerListener(OnApplyNoticeDataChangerListener onApplyNoticeDataChangerListener) {
        this.onApplyNoticeDataChangerListener = onApplyNoticeDataChangerListener;
    }

    public interface OnApplyNoticeDataChangerListener {
        void onApplyNoticeDataChanger(int count);
    }
}
