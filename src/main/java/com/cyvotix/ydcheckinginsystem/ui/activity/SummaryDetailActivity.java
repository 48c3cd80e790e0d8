/*
 * Shows one person's attendance details for a point, year and month. onCreate reads those four
 * values from the intent extras, sets the title from the person's true name and calls loadData.
 * loadData posts them, with the person's user number, to the summary-item URL. The progress dialog
 * is shown after the request is issued and is dismissed on every callback path. When "success" is
 * "1", the "data" array is parsed by Gson into SummaryDetail objects and bound to the list through
 * MyAdapter. Otherwise a toast shows the server's "msg" or a default text.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.PersonInfo;
import com.cyvotix.ydcheckinginsystem.beans.SummaryDetail;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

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

@ContentView(R.layout.activity_summary_detail)
public class SummaryDetailActivity extends BaseActivity {


    private PersonInfo personInfo;
    private String point_no;
    private String year;
    private String month;


    @ViewInject(R.id.lv)
    private ListView lv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The intent must carry extras and a "personInfo" parcelable. A missing bundle throws
        // here, and a missing person throws when the title is built.
        personInfo = getIntent().getExtras().getParcelable("personInfo");
        point_no = getIntent().getExtras().getString("point_no");
        year = getIntent().getExtras().getString("year");
        month = getIntent().getExtras().getString("month");


        setTitle(personInfo.getTrueName() + "的考勤明细表");

        loadData();


    }

    private void loadData() {

        RequestParams params = new RequestParams(UrlPath.CHECK_SUMMAR_ITEM_LIST_URL);
        params.addBodyParameter("year", year);
        params.addBodyParameter("month", month);
        params.addBodyParameter("point_no", point_no);
        params.addBodyParameter("user_no", personInfo.getUserNO());

        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString with a default sends a missing "success" key to the failure branch
                    // instead of throwing. For example, {"success":"0"} with no "msg" shows the
                    // default toast.
                    if ("1".equals(jsonObject.optString("success",""))) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // an ArrayList of SummaryDetail rather than a list of maps.
                        Type listType = new TypeToken<ArrayList<SummaryDetail>>() {
                        }.getType();
                        // getString returns the text of the "data" value, even when it is a JSON
                        // array. A missing "data" key throws JSONException, which is caught below.
                        ArrayList<SummaryDetail> summaryDetails = gson.fromJson(jsonObject.getString("data"), listType);
                        MyAdapter myAdapter = new MyAdapter(summaryDetails);
                        lv.setAdapter(myAdapter);
                    } else {
                        toast(jsonObject.optString("msg","数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Runs after both the parsed and the failure branch, so the dialog always closes
                // on a response.
                dismissProgressDialog();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);

            }
        });
        // The request's Cancelable is passed along with the dialog, and the dialog is shown only
        // after the post has been issued.
        showProgressDialog("正在加载数据...", null, cancelable);
    }


    /**
     * Binds a fixed list of SummaryDetail rows. getItemId returns the position, so ids are not
     * stable if the list changes.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(SummaryDetailActivity.this);
        private ArrayList<SummaryDetail> summaryDetails;

        public MyAdapter(ArrayList<SummaryDetail> summaryDetails) {
            this.summaryDetails = summaryDetails;
        }

        @Override
        public int getCount() {
            return summaryDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return summaryDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's four TextViews in the view's tag, so recycled rows skip the
         * findViewById lookups.
         */
        private class ViewHolder {

            public TextView dateTv;
            public TextView postInfoTv;
            public TextView statusTv;
            public TextView memoTv;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row is inflated and its holder stored. Otherwise the
            // holder is taken back from the recycled row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_summary_detall, parent, false);
                holder = new ViewHolder();
                holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                holder.postInfoTv = (TextView) convertView.findViewById(R.id.postInfoTv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
                holder.memoTv = (TextView) convertView.findViewById(R.id.memoTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateTv.setText(AppUtil.getUnixTimeToString(summaryDetails.get(position).getStartTime(), "yyyy/MM/dd"));
            // For example, point "A", post "B" and work time "8:00-16:00" give "A-B 8:00-16:00".
            holder.postInfoTv.setText(summaryDetails.get(position).getPointName() + "-" + summaryDetails.get(position).getPostName() + " " + summaryDetails.get(position).getWorkTime());
            holder.statusTv.setText("情况：" + summaryDetails.get(position).getStatus());
            // The member's memo is shown only for the early-leave status. Other rows must set GONE
            // explicitly, because a recycled row may still be VISIBLE from an earlier early-leave
            // entry.
            if ("早退".equals(summaryDetails.get(position).getStatus())) {
                holder.memoTv.setText("队员备注：" + summaryDetails.get(position).getMemo());
                holder.memoTv.setVisibility(View.VISIBLE);
            } else {
                holder.memoTv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
