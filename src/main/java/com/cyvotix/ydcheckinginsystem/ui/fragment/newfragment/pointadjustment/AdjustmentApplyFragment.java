/*
 * Lists the current user's point-adjustment applications that carry status "1" in a
 * pull-to-refresh list. commonLoadData posts the session token and fixed paging to the apply
 * endpoint, and Gson turns the "data" array into PointAdjustment objects that replace the held
 * list. The adapter is then notified and the new count goes to a registered listener. Tapping a
 * row opens PointAdjustmentInfoActivity for that adjustment. The first load runs only when no list
 * is held, so a recreated view reuses the data already loaded.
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

@ContentView(R.layout.fragment_adjustment_apply)
public class AdjustmentApplyFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.srl1)
    private SwipeRefreshLayout srl1;

    @ViewInject(R.id.lv)
    private ListView lv;

    private LvAdapter lvAdapter;
    /**
     * Null until the first successful load; each successful load replaces it with a new list.
     */
    private ArrayList<PointAdjustment> pointAdjustments;
    private OnApplyDataChangerListener onApplyDataChangerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built before any data exists; it reads pointAdjustments on demand, and
        // getCount returns 0 while that list is null.
        lvAdapter = new LvAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMytoolEnabled(false);

        AppUtil.setColorSchemeResources(srl1);
        // The fragment serves as the refresh listener through the onRefresh it overrides below.
        srl1.setOnRefreshListener(this);

        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(this);

        if (pointAdjustments == null) {
            // Posting queues the first load on the view's message queue instead of running it
            // during view creation, so setRefreshing(true) is called once the view is set up.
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
        // Rows are looked up by position in pointAdjustments because the adapter's getItem returns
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
        // The spinner is switched on for both the initial load and a pulled refresh; each callback
        // path switches it off again.
        srl1.setRefreshing(true);
        RequestParams params = new RequestParams(UrlPath.APPLY_POST_CLASS_URL);
        // The token comes from the user held on the application object, so a user must be signed
        // in before this runs.
        params.addBodyParameter("token", ((MyApplication) getActivity().getApplication()).user.getToken());
        // Status "1" is what separates this list from AdjustmentNoticeFragment, which requests "2"
        // from the same endpoint.
        params.addBodyParameter("status", "1");
        params.addBodyParameter("page", "1");
        // Only page 1 with at most 500 rows is requested; anything beyond that is never fetched.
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

                        if (onApplyDataChangerListener != null) {
                            // The listener receives the size of the fresh list; for example, three
                            // applications give onApplyDataChanger(3).
                            onApplyDataChangerListener.onApplyDataChanger(pointAdjustments.size());
                        }
                    } else {
                        // On a non-"1" reply or a parse failure, the previous list stays as it is
                        // and the refresh prompt is enabled.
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
            // Guards the period before the first successful load.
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
                view = inflater.inflate(R.layout.listview_adjustment_apply_now, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.pointNameTv = (TextView) view.findViewById(R.id.pointNameTv);
                viewHolder.addTimeTv = (TextView) view.findViewById(R.id.addTimeTv);
                viewHolder.takeEffectTimeTv = (TextView) view.findViewById(R.id.takeEffectTimeTv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.pointNameTv.setText(pointAdjustments.get(i).getPointName());
            // Both dates are Unix times formatted as yyyy/MM/dd: first the time the application
            // was added, then the requested change time.
            viewHolder.addTimeTv.setText(AppUtil.getUnixTimeToString(pointAdjustments.get(i).getAddTime(), "yyyy/MM/dd"));
            viewHolder.takeEffectTimeTv.setText(AppUtil.getUnixTimeToString(pointAdjustments.get(i).getRequireChangeTime(), "yyyy/MM/dd"));

            // Rows alternate by position: rows 0 and 2 are white and row 1 is gray. The background
            // is set on every bind because recycled views keep the color from their previous
            // position.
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
        public TextView takeEffectTimeTv;
    }

    /**
     * Only one listener is kept; calling this again replaces the earlier one.
     */
    public void setOnApplyDataChangerListener(OnApplyDataChangerListener onApplyDataChangerListener) {
        this.onApplyDataChangerListener = onApplyDataChangerListener;
    }

    public interface OnApplyDataChangerListener {
        void onApplyDataChanger(int count);
    }
}
