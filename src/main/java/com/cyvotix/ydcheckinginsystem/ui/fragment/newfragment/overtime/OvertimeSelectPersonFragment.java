/*
 * Lets the user pick one person from the staff of a given point. On creation it posts the point's
 * number to the user-list endpoint and parses the reply into PointPer entries. A search button
 * filters those entries by a substring of each true name into a second list, and that second list
 * is what the grid shows. Tapping a cell hands the matching entry to the registered listener and
 * pops this fragment off the back stack. The point must arrive as the "selPoint" parcelable
 * argument, because loading reads its number straight away in onCreate.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.overtime;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPer;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_overtime_select_person)
public class OvertimeSelectPersonFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.gv)
    private GridView gv;

    @ViewInject(R.id.searchEt)
    private EditText searchEt;

    private Point selPoint;
    private GvAdapter gvAdapter;
    /**
     * Every person from the last successful load; null until that load succeeds.
     */
    private ArrayList<PointPer> allPointPers;
    /**
     * The filtered list that the adapter and the click handler index into; it is created together
     * with allPointPers, so it stays null until the first successful load.
     */
    private ArrayList<PointPer> searchPointPers;
    private OnSelItemListener onSelItemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "selPoint" argument leaves selPoint null, and commonLoadData then fails when
        // it reads the point number.
        selPoint = getArguments().getParcelable("selPoint");

        // Loading starts here, before the view exists; the grid adapter is only created and
        // attached later, in onSuccess.
        commonLoadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("选择人员");

        gv.setOnItemClickListener(this);
    }

    @Event(R.id.searchIv)
    private void searchIvOnClick(View view){
        searchPer();
    }

    private void searchPer() {
        // Stops with a toast when nothing has loaded or the list is empty; this also keeps the
        // code below from touching searchPointPers while it may still be null.
        if (allPointPers == null || allPointPers.size() <= 0) {
            toast("没有可搜索的人员！");
            return;
        }

        // The list is refilled in place, so the adapter keeps reading the same object. An empty
        // query restores every entry. Otherwise contains() matches anywhere in the name and is
        // case-sensitive: for names "Li Lei", "Wang Li" and "Zhao", the query "Li" keeps the first
        // two.
        searchPointPers.clear();
        String s = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(s)){
            searchPointPers.addAll(allPointPers);
        }else {
            for (int i = 0; i < allPointPers.size(); i++) {
                if (allPointPers.get(i).getTrueName().contains(s)) {
                    searchPointPers.add(allPointPers.get(i));
                }
            }
        }
        gvAdapter.notifyDataSetChanged();
    }

    @Override
    public void commonLoadData() {
        RequestParams params = new RequestParams(UrlPath.POINT_USER_LIST_URL);
        params.addBodyParameter("point_no", selPoint.getPointNO());
        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "success" value of "1" counts as data; any other value, or a missing
                    // key (which defaults to ""), shows the refresh prompt instead.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        allPointPers = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            PointPer pointPer = new PointPer();
                            // getString throws JSONException when any of these keys is missing,
                            // and that jumps to the catch block below.
                            pointPer.setUserNO(data.getJSONObject(i).getString("UserNO"));
                            pointPer.setTrueName(data.getJSONObject(i).getString("TrueName"));
                            pointPer.setOriginPlace(data.getJSONObject(i).getString("OriginPlace"));
                            allPointPers.add(pointPer);
                        }
                        searchPointPers = new ArrayList<>(allPointPers.size());
                        // With zero people no adapter is attached, so the grid stays empty and
                        // only the toast explains why.
                        if (allPointPers.size() > 0) {
                            searchPointPers.addAll(allPointPers);
                            gvAdapter = new GvAdapter();
                            gv.setAdapter(gvAdapter);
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
                // Runs after both the data branch and the parse-failure branch, so the dialog
                // closes whenever a reply arrives.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setRefreshTvEnable(true, "加载失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        // The cancelable from the post call is passed along with the loading message.
        showProgressDialog("正在加载数据...", null, cancelable);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (onSelItemListener != null) {
            // Position i indexes searchPointPers, the list the grid displays, so after a search
            // the chosen person matches the tapped cell.
            onSelItemListener.onSelItem(searchPointPers.get(i));
        }
        // The fragment pops itself whether or not a listener is set.
        getFragmentManager().popBackStack();
    }

    private class GvAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GvAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // The cell count follows the current filter result.
            return searchPointPers.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object is exposed; callers read searchPointPers by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.gridview_sel_per_transfer, viewGroup, false);
            }
            ((TextView) view).setText(searchPointPers.get(i).getTrueName() + AppUtil.originPlaceSuffix(searchPointPers.get(i).getOriginPlace()));
            return view;
        }
    }

    public void setOnSelItemListener(OnSelItemListener onSelItemListener) {
        this.onSelItemListener = onSelItemListener;
    }

    public interface OnSelItemListener {
        void onSelItem(PointPer pointPer);
    }
}
