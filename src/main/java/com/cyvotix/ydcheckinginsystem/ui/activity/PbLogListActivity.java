/*
 * Shows a paged, pull-to-refresh list of scheduling log entries for the logged-in user, one row
 * per entry. Pulling down resets to page 1 and clears the list, while pulling up requests the page
 * at pageIndex. Each successful non-empty response appends rows and advances pageIndex. The
 * adapter reads only the shared pbLogs list, so each change to it is followed by
 * notifyDataSetChanged. Each row builds a sentence from the entry's schedule date, weekday, post,
 * class and person, worded as an assignment or a removal depending on the entry's type.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PbLog;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pb_log_list)
public class PbLogListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.myLv)
    private PullToRefreshListView myLv;

    /**
     * Filled by loadData and read by MyLvAdapter; it is cleared only when a page-1 load starts, so
     * pull-up loads keep appending to it.
     */
    private ArrayList<PbLog> pbLogs;
    private MyLvAdapter myLvAdapter;

    private final int LIMIT = 50;//每页显示条数
    private int pageIndex = 1;//当前页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("换班记录");

        AppUtil.setPullToRefreshViewText(myLv);

        pbLogs = new ArrayList<>();

        myLvAdapter = new MyLvAdapter();
        myLv.setAdapter(myLvAdapter);

        myLv.setOnRefreshListener(this);

        // Deferred with post so the refresh indicator is shown once the list view is attached;
        // setRefreshing fires onPullDownToRefresh, which loads page 1.
        myLv.post(new Runnable() {
            @Override
            public void run() {
                myLv.setRefreshing();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting before loadData makes loadData clear the list and request the first page
        // again.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Uses the current pageIndex, which only advances after a non-empty page; after an empty
        // page it stays put, so another pull-up requests that same page again.
        loadData();
    }

    private void loadData() {
        // The list is emptied before the request is sent, and notifying at once keeps the
        // adapter's count in step with the cleared list while the refresh runs.
        if (pageIndex == 1) {
            pbLogs.clear();
            myLvAdapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams(UrlPath.SCHEDULE_LOG_LIST_URL);
        // Reads the user held by MyApplication, so that user must already be set when this screen
        // loads or this call throws.
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        params.addBodyParameter("page_index", String.valueOf(pageIndex));
        params.addBodyParameter("limit", String.valueOf(LIMIT));
        x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server signals success with the string "1"; any other value, or a
                    // missing field (read as an empty string), shows the server's msg or the
                    // fallback text instead.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<PbLog>>() {
                        }.getType();
                        ArrayList<PbLog> newData = gson.fromJson(jsonObject.getString("data"), type);
                        pbLogs.addAll(newData);
                        myLvAdapter.notifyDataSetChanged();

                        // Example: with LIMIT 50, after pages 1 and 2 return rows pageIndex is 3;
                        // a pull-up that returns an empty array leaves it at 3 and shows the
                        // no-more-data toast.
                        if (newData.size() > 0) {
                            pageIndex++;
                        } else {
                            toast("没有更多数据了！");
                        }
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }

                // Runs after the success, failure and parse-error branches alike, so the refresh
                // indicator stops in each case; onError stops it separately.
                myLv.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                myLv.onRefreshComplete();
                LogUtil.e("onError", ex);
            }
        });
    }

    private class MyLvAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(PbLogListActivity.this);

        @Override
        public int getCount() {
            return pbLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return pbLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever the list is cleared or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // views are looked up once; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_pb_log, parent, false);
                holder = new ViewHolder();
                holder.pbTimeTv = (TextView) convertView.findViewById(R.id.pbTimeTv);
                holder.pbTypeTv = (TextView) convertView.findViewById(R.id.pbTypeTv);
                holder.pbPerTv = (TextView) convertView.findViewById(R.id.pbPerTv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.pbTimeTv.setText(AppUtil.getUnixTimeToString(pbLogs.get(position).getAddTime(), "yyyy-MM-dd  HH:mm:ss"));

            // Uses the device's default time zone and serves only to find the weekday shown next
            // to the date.
            Calendar cal = Calendar.getInstance();
            // The schedule time is in seconds and Calendar wants milliseconds, e.g. 86400 becomes
            // 86,400,000.
            cal.setTimeInMillis(pbLogs.get(position).getScheduleTime() * 1000L);

            // Type "1" produces the assignment sentence; any other value, including null, takes
            // the removal branch.
            if ("1".equals(pbLogs.get(position).getType())) {
                holder.pbTypeTv.setText("排岗");
                holder.contentTv.setText("设置 " + AppUtil.getUnixTimeToString(pbLogs.get(position).getScheduleTime(), "yyyy-MM-dd")
                        + "（" + getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)) + "）"
                        + pbLogs.get(position).getPostName() + " 的 " + pbLogs.get(position).getPostClassName()
                        + " 为 " + pbLogs.get(position).getTrueName() + AppUtil.originPlaceSuffix(pbLogs.get(position).getOriginPlace()));
            } else {
                holder.pbTypeTv.setText("解除");
                holder.contentTv.setText("解除 " + pbLogs.get(position).getTrueName() + AppUtil.originPlaceSuffix(pbLogs.get(position).getOriginPlace())
                        + " 的 " + AppUtil.getUnixTimeToString(pbLogs.get(position).getScheduleTime(), "yyyy-MM-dd")
                        + "（" + getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)) + "）"
                        + pbLogs.get(position).getPostName() + " 的 " + pbLogs.get(position).getPostClassName());
            }
            holder.pbPerTv.setText(pbLogs.get(position).getAddTrueName());

            return convertView;
        }
    }

    /**
     * Holds the four text views of one inflated row and is stored as that row's tag, so recycled
     * rows skip findViewById.
     */
    private class ViewHolder {
        public TextView pbTimeTv;
        public TextView pbTypeTv;
        public TextView pbPerTv;
        public TextView contentTv;
    }

    /**
     * Maps a Calendar day constant to a short Chinese weekday label; any unmatched value,
     * Calendar.SATURDAY included, falls through to the Saturday label.
     */
    private String getDayOfWeek(int dayIntOfWeek) {
        switch (dayIntOfWeek) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
        }

        return "周六";
    }
}
