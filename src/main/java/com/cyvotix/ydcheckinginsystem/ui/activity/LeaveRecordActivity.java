/*
 * Shows the current user's leave requests for one selected month and is also the entry point to a
 * new application. The month is kept in selCal. The arrows, the month dialog (through onSelDate)
 * and pull-to-refresh all lead to commonLoadData, which cancels any earlier list request, clears
 * the list and fetches that month. The toolbar button calls loadData, which asks the server for
 * the user's station and recent leave total. It opens LeaveApplyActivity only when a station is
 * assigned, passing the total as "day1". LvAdapter maps each item's status code to a label and
 * colour.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveItem;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SummarySelMonthDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 请假记录 */
@ContentView(R.layout.activity_leave_record)
public class LeaveRecordActivity extends BaseActivity implements SummarySelMonthDialogFragment.OnSelDateListener {
    @ViewInject(R.id.selDateTv)
    private TextView selDateTv;

    @ViewInject(R.id.lv)
    private ListView lv;

    @ViewInject(R.id.srlView)
    private SwipeRefreshLayout srlView;

    /**
     * The adapter is given this same list, so commonLoadData fills it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<LeaveItem> leaveItems;
    private LvAdapter lvAdapter;

    /**
     * Only the year and month of selCal are used for the query and the header text.
     */
    private Calendar selCal;
    /**
     * Holds the current month-list request so the next commonLoadData can cancel it; the loadData
     * request uses a separate local instead.
     */
    private Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selCal = Calendar.getInstance();

        setTitle("请假记录");
        setToolsTvText("请假申请");
        setToolsTvEnabled(true);
        // The "请假申请" button first checks with the server (loadData) and does not open the form
        // directly.
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        AppUtil.setColorSchemeResources(srlView);
        // The activity itself is the refresh listener, so pull-to-refresh is handled by this
        // class.
        srlView.setOnRefreshListener(this);

        // The first load is posted to run after onCreate returns. By then leaveItems and
        // lvAdapter, which commonLoadData needs, have been created below.
        lv.post(new Runnable() {
            @Override
            public void run() {
                commonLoadData();
            }
        });
        leaveItems = new ArrayList<>();
        lvAdapter = new LvAdapter(leaveItems);
        lv.setAdapter(lvAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LeaveRecordActivity.this, MemberLeaveRecordInfoActivity.class);
                // The tapped item's ID goes to the detail screen as "leaveId". position indexes
                // leaveItems because the adapter shares that list.
                intent.putExtra("leaveId", leaveItems.get(position).getID());
                animStartActivity(intent);
            }
        });

        setSelDateText();
    }

    private void setSelDateText() {
        selDateTv.setText(AppUtil.getTimeToString(selCal.getTimeInMillis(), "yyyy-MM"));
    }

    @Event(R.id.selDateTv)
    private void selDateTvOnClick(View view) {
        SummarySelMonthDialogFragment summarySelMonthDialogFragment = new SummarySelMonthDialogFragment();
        summarySelMonthDialogFragment.setOnSelDateListener(this);
        Bundle arg = new Bundle();
        // The dialog is opened on the currently shown year and month, passed as formatted strings.
        arg.putString(SummarySelMonthDialogFragment.KEY_SEL_YEAR, AppUtil.getTimeToString(selCal.getTimeInMillis(), "yyyy"));
        arg.putString(SummarySelMonthDialogFragment.KEY_SEL_MONTH, AppUtil.getTimeToString(selCal.getTimeInMillis(), "MM"));
        summarySelMonthDialogFragment.setArguments(arg);
        summarySelMonthDialogFragment.show(getSupportFragmentManager(), summarySelMonthDialogFragment.getClass().getSimpleName());
    }

    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View view) {
        // Calendar.add rolls the year over, so going back from January shows December of the
        // previous year.
        selCal.add(Calendar.MONTH, -1);
        setSelDateText();
        commonLoadData();
    }

    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View view) {
        selCal.add(Calendar.MONTH, 1);
        setSelDateText();
        commonLoadData();
    }

    @Override
    public void onSelDate(String selYear, String selMonth) {
        // Day 1 first, so that a shorter month does not roll over into the next.
        selCal.set(Calendar.DAY_OF_MONTH, 1);
        selCal.set(Calendar.YEAR, Integer.parseInt(selYear));
        // The dialog's month is 1-based while Calendar.MONTH is 0-based. For example, "07" becomes
        // 6.
        selCal.set(Calendar.MONTH, Integer.parseInt(selMonth) - 1);
        setSelDateText();
        commonLoadData();
    }

    @Override
    public void commonLoadData() {
        // Cancelling the earlier request keeps a slow reply for a previous month from being
        // appended after the month changes.
        if (cancelable != null)
            cancelable.cancel();

        srlView.setRefreshing(true);
        // The list is emptied before the request, so a failed load leaves it blank and does not
        // show the previous month.
        leaveItems.clear();
        lvAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(UrlPath.LEAVE_LIST_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("year", String.valueOf(selCal.get(Calendar.YEAR)));
        // Converts back to 1-based months. For example, March is MONTH 2 and is sent as "3".
        params.addBodyParameter("month", String.valueOf(selCal.get(Calendar.MONTH) + 1));
        // A single page of up to 600 records is requested; records beyond that for the month are
        // not loaded.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("limit", "600");
        cancelable = x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type leaveListType = new TypeToken<ArrayList<LeaveItem>>() {
                        }.getType();
                        // "data" is read as a JSON string and parsed into LeaveItem objects with
                        // Gson. A missing "data" key throws JSONException, which falls into the
                        // catch below.
                        ArrayList<LeaveItem> tempList = gson.fromJson(jsonObject.getString("data"), leaveListType);
                        // A null or empty list leaves the view empty without a message.
                        if (tempList != null && tempList.size() > 0) {
                            leaveItems.addAll(tempList);
                            lvAdapter.notifyDataSetChanged();
                        }
                    } else
                        toast("数据加载失败，请刷新重试！");
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                srlView.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("网络出错啦，请刷新重试！");
                srlView.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    private void loadData() {
        // Only the token is sent; the reply says whether the user has a station ("PointNO") and
        // gives the "Date" value shown as the recent leave total.
        RequestParams params = new RequestParams(UrlPath.LEAVE_DAYS_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        Cancelable cancelable = x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if ("1".equals(jsonObj.optString("success", ""))) {
                        JSONObject dataJsonObject = jsonObj.getJSONObject("data");
                        // An empty PointNO blocks the application with an information dialog, and
                        // nothing is launched.
                        if (TextUtils.isEmpty(dataJsonObject.getString("PointNO"))) {
                            AppUtil.showUserDialog(LeaveRecordActivity.this, "提示", "您还未被分配到驻点，无法请假", 0, Gravity.CENTER, "确定", true, null, false, null, null);
                        } else {
                            Intent intent = new Intent(LeaveRecordActivity.this, LeaveApplyActivity.class);
                            intent.putExtra("day1", dataJsonObject.getString("Date"));
                            // REQUEST_CODE_REFRESH_DATA identifies this launch when LeaveApplyActivity returns
                            // its result.
                            animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
                        }
                    } else {
                        toast(jsonObj.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...", null, cancelable);
    }

    @ResId(R.layout.listview_leave_record)
    private class LvAdapter extends BaseListViewAdapter<LeaveItem> {
        /**
         * Colours are resolved once per adapter, not on every row bind.
         */
        private int color1 = ContextCompat.getColor(LeaveRecordActivity.this, R.color.text_yellow_1);
        private int color2 = ContextCompat.getColor(LeaveRecordActivity.this, R.color.text_green_2);
        private int color3 = ContextCompat.getColor(LeaveRecordActivity.this, R.color.text_red_3);
        private int color4 = ContextCompat.getColor(LeaveRecordActivity.this, R.color.text_gray_3);
        private int color5 = ContextCompat.getColor(LeaveRecordActivity.this, R.color.text_blue_1);

        public LvAdapter(List<LeaveItem> mDatas) {
            super(LeaveRecordActivity.this, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, LeaveItem item, int position) {
            TextView dateTv = helper.getView(R.id.dateTv);
            TextView timeTv = helper.getView(R.id.timeTv);
            TextView statusTv = helper.getView(R.id.statusTv);
            TextView actualTimeTv = helper.getView(R.id.actualTimeTv);

            dateTv.setText(AppUtil.getUnixTimeToString(item.getStartTime(), "yyyy/MM/dd"));
            dateTv.append(" 至 ");
            dateTv.append(AppUtil.getUnixTimeToString(item.getEndTime(), "yyyy/MM/dd"));
            timeTv.setText("请假：");
            timeTv.append(item.getDays());
            timeTv.append("天");

            // The actual-days line is reset and hidden on every bind, so a reused row view does
            // not keep it from an earlier item; only status "9" shows it again.
            actualTimeTv.setText("实际休假：0天");
            actualTimeTv.setVisibility(View.GONE);

            // Status is compared as a string. "3" and "4" both show as rejected, and any code not
            // listed, including unknown ones, falls to "待审批".
            switch (item.getStatus()) {
                case "2":
                    // 审核通过
                    statusTv.setTextColor(color2);
                    statusTv.setText("审核通过");
                    break;
                case "3":
                    // 被驳回
                    statusTv.setTextColor(color3);
                    statusTv.setText("被驳回");
                    break;
                case "4":
                    // 被驳回
                    statusTv.setTextColor(color3);
                    statusTv.setText("被驳回");
                    break;
                case "9":
                    // 已归队
                    statusTv.setTextColor(color5);
                    statusTv.setText("已归队");
                    actualTimeTv.setText("实际休假：");
                    actualTimeTv.append(String.valueOf(item.getActualDays()));
                    actualTimeTv.append("天");
                    actualTimeTv.setVisibility(View.VISIBLE);
                    break;
                case "10":
                    // 过期无效
                    statusTv.setTextColor(color4);
                    statusTv.setText("过期无效");
                    break;
                default:
                    // 待审批
                    statusTv.setTextColor(color1);
                    statusTv.setText("待审批");
                    break;
            }
        }
    }
}
