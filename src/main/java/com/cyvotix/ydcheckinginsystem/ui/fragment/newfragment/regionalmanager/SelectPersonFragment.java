/*
 * Lets the user pick one person from a point to fill a single slot of a transfer. The arguments
 * carry the point, the slot index and a SparseArray of the people already chosen, keyed by slot.
 * commonLoadData fetches the point's people, drops anyone held by another slot and shows the rest
 * in a grid, marking those whose relation status is "1". A tap reports the slot index and the
 * person to the listener and pops this fragment off the back stack.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPer;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 为调动的一个名额选择支援驻点的人员。已在其它名额中选中的人员不再列出，已调配支援的人员加以标注。
 */
@ContentView(R.layout.fragment_select_person)
public class SelectPersonFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.gv)
    private GridView gv;

    /**
     * People already chosen, keyed by slot index; this fragment only reads them, to filter the
     * fetched list.
     */
    private SparseArray<PointPer> selPers;
    private Point selPoint;
    /**
     * The slot being filled; Bundle.getInt yields 0 if the argument is missing.
     */
    private int position;
    /**
     * Null until a successful load, after which it holds only the people not taken by another
     * slot; grid positions index into it.
     */
    private ArrayList<PointPer> pointPers;
    private OnSelItemListener onSelItemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selPers = getArguments().getSparseParcelableArray("selPers");
        selPoint = getArguments().getParcelable("selPoint");
        position = getArguments().getInt("position");

        commonLoadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("选择人员");

        gv.setOnItemClickListener(this);
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.POINT_USER_LIST_2_URL);
        // Only the point number is posted.
        params.addBodyParameter("point_no", selPoint.getPointNO());
        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Type type = new TypeToken<ArrayList<PointPer>>() {
                        }.getType();
                        ArrayList<PointPer> list = new Gson().fromJson(jsonObject.getString("data"), type);
                        pointPers = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // Example: with selPers {0: A, 1: B} and position 1, A is skipped
                            // while B stays, so the slot can keep or change its current person.
                            if (!isSelectedElsewhere(list.get(i))) {
                                pointPers.add(list.get(i));
                            }
                        }
                        // If every person is filtered out, no adapter is set and the grid stays
                        // empty apart from the notice.
                        if (pointPers.size() > 0) {
                            gv.setAdapter(new GvAdapter());
                        } else {
                            toast("该驻点没有可选的人员！");
                        }
                    } else {
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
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
     * 该人员是否已选在其它名额中（本名额原来的人员可以重选）
     */
    private boolean isSelectedElsewhere(PointPer pointPer) {
        for (int i = 0; i < selPers.size(); i++) {
            // Matches people by user number rather than by object identity, and skips the entry
            // stored under the current slot.
            if (selPers.keyAt(i) != position && pointPer.getUserNO().equals(selPers.valueAt(i).getUserNO())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without a listener the choice is dropped, but the fragment still closes.
        if (onSelItemListener != null) {
            onSelItemListener.onSelItem(position, pointPers.get(i));
        }
        // Popping the back stack returns to the screen that opened this picker.
        getFragmentManager().popBackStack();
    }

    private class GvAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GvAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return pointPers.size();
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
            // Rows are reused when the grid passes back an old view, and the inflated layout's
            // root must be a TextView for the cast below.
            if (view == null) {
                view = inflater.inflate(R.layout.gridview_sel_per_transfer, viewGroup, false);
            }
            // The name gets AppUtil's origin suffix, and a person with relation status "1" gets a
            // second line marking them as already assigned to support.
            PointPer per = pointPers.get(i);
            ((TextView) view).setText(per.getTrueName() + AppUtil.originPlaceSuffix(per.getOriginPlace())
                    + ("1".equals(per.getRelationStatus()) ? "\n（已调配支援）" : ""));
            return view;
        }
    }

    public void setOnSelItemListener(OnSelItemListener onSelItemListener) {
        this.onSelItemListener = onSelItemListener;
    }

    /**
     * index is the slot number from the arguments, so the caller can put the person back under the
     * same key.
     */
    public interface OnSelItemListener {
        void onSelItem(int index, PointPer pointPer);
    }
}
