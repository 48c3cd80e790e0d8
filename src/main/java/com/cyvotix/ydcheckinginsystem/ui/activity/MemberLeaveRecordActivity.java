/*
 * Shows one month of team members' leave records, filtered by status codes and a name search, and
 * opens the detail screen for a tapped row. Every trigger changes selCal or classConditions and
 * then calls commonLoadData. The triggers are the first post after onCreate, the search icon, the
 * month arrows, the month picker callback and the filter dialog's confirm. commonLoadData clears
 * leaveInfos, cancels any earlier request and posts one request built from that shared state. Its
 * callback refills the same list that LvAdapter renders and that the row click handler indexes.
 * selCal and classConditions are set in onCreate before the first load is posted, because the
 * request reads both.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Dialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveInfo;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SummarySelMonthDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_member_leave_record)
public class MemberLeaveRecordActivity extends BaseActivity implements SummarySelMonthDialogFragment.OnSelDateListener
{
    @ViewInject(R.id.selDateTv)
    private TextView selDateTv;
    @ViewInject(R.id.searchEt)
    private EditText searchEt;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.srlView)
    private SwipeRefreshLayout srlView;

    private LvAdapter lvAdapter;
    /**
     * Status codes picked in the filter dialog, in checkbox order; when it is empty,
     * commonLoadData sends all five listed codes instead of an empty filter.
     */
    private ArrayList<String> classConditions;
    /**
     * Backing list handed to lvAdapter; commonLoadData only clears and refills it and never
     * reassigns it, so the adapter and the row click handler work on the same rows.
     */
    private ArrayList<LeaveInfo> leaveInfos;
    /**
     * Month being viewed; requests use only its year and month, but its day-of-month affects how
     * add and set behave.
     */
    private Calendar selCal;
    /**
     * Handle of the in-flight list request, cancelled before each new request is sent.
     */
    private Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Starts at the current month.
        selCal = Calendar.getInstance();
        classConditions = new ArrayList<>();

        setTitle("队员历史请假");
        setToolsTvEnabled(true);
        setToolsTvText("分类查看");
        setToolsTvOnClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClassConditionDialog();
            }
        });

        AppUtil.setColorSchemeResources(srlView);
        srlView.setOnRefreshListener(this);

        leaveInfos = new ArrayList<>();
        lvAdapter = new LvAdapter(leaveInfos);
        lv.setAdapter(lvAdapter);
        // The first load is queued on the list view and runs after onCreate returns, not inline.
        lv.post(new Runnable()
        {
            @Override
            public void run()
            {
                commonLoadData();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MemberLeaveRecordActivity.this, MemberLeaveRecordInfoActivity.class);
                // Position indexes leaveInfos directly; the ID travels as the "leaveId" extra that
                // MemberLeaveRecordInfoActivity reads in its onCreate.
                intent.putExtra("leaveId", leaveInfos.get(position).getID());
                animStartActivity(intent);
            }
        });

        setSelDateText();
    }

    private void setSelDateText()
    {
        selDateTv.setText(AppUtil.getTimeToString(selCal.getTimeInMillis(), "yyyy-MM"));
    }

    @Event(R.id.searchIv)
    private void searchIvOnClick(View v)
    {
        commonLoadData();
    }

    @Event(R.id.selDateTv)
    private void selDateTvOnClick(View v)
    {
        SummarySelMonthDialogFragment fragment = new SummarySelMonthDialogFragment();
        fragment.setOnSelDateListener(this);
        Bundle args = new Bundle();
        // The picker receives the current year and zero-padded month as strings, e.g. "03" for
        // March, and hands back strings through onSelDate.
        args.putString(SummarySelMonthDialogFragment.KEY_SEL_YEAR, AppUtil.getTimeToString(selCal.getTimeInMillis(), "yyyy"));
        args.putString(SummarySelMonthDialogFragment.KEY_SEL_MONTH, AppUtil.getTimeToString(selCal.getTimeInMillis(), "MM"));
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View v)
    {
        // Calendar.add carries across years and clamps the day, so January moves to December of
        // the previous year and March 31 becomes the last day of February.
        selCal.add(Calendar.MONTH, -1);
        setSelDateText();
        commonLoadData();
    }

    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View v)
    {
        // Moves forward one month, with the same year carry and day clamping as the previous-month
        // arrow.
        selCal.add(Calendar.MONTH, 1);
        setSelDateText();
        commonLoadData();
    }

    @Override
    public void commonLoadData()
    {
        // Cancelling the earlier request keeps its late response from appending to the list that
        // is about to be cleared.
        if (cancelable != null)
            cancelable.cancel();
        srlView.setRefreshing(true);
        leaveInfos.clear();
        lvAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(UrlPath.LEAVE_AUDITOR_LEAVE_HISTORY_LIST_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        StringBuilder sb = new StringBuilder();
        // Selected codes are joined with leading and trailing pipes, so filters ["1", "10"] are
        // sent as "|1|10|".
        if (classConditions.size() > 0)
        {
            sb.append("|");
            for (String s : classConditions)
            {
                sb.append(s).append("|");
            }
        }
        else
            // No filter selected: query all statuses
            sb.append("|1|2|3|9|10|");
        params.addBodyParameter("status_list", sb.toString());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("year", String.valueOf(selCal.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so March (2) is sent as "3".
        params.addBodyParameter("month", String.valueOf(selCal.get(Calendar.MONTH) + 1));
        // Only the first page of up to 600 rows is requested, and no later page is fetched.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("limit", "600");
        // Empty search text is sent as an empty string after trimming.
        params.addBodyParameter("true_name_like", searchEt.getText().toString().trim());
        cancelable = x.http().post(params, new StringCallback(this)
        {
            @Override
            public void onResultSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server signals success with the string "1"; any other value or a missing
                    // key leads to the failure toast and leaves the list empty.
                    if ("1".equals(jsonObject.optString("success", "")))
                    {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<LeaveInfo>>()
                        {
                        }.getType();
                        ArrayList<LeaveInfo> leaveInfoList = gson.fromJson(jsonObject.getString("data"), type);
                        // A null or empty data array leaves the cleared list as it is.
                        if (leaveInfoList != null && leaveInfoList.size() > 0)
                        {
                            leaveInfos.addAll(leaveInfoList);
                            lvAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        toast("数据加载失败，请刷新重试！");
                    }
                }
                catch (JSONException e)
                {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // This runs after both the success path and the JSONException path, so the spinner
                // stops either way.
                srlView.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                toast("网络出错啦，请刷新重试！");
                srlView.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    @Override
    public void onSelDate(String year, String month)
    {
        // Day 1 first, so that a shorter month does not roll over into the next.
        selCal.set(Calendar.DAY_OF_MONTH, 1);
        selCal.set(Calendar.YEAR, Integer.parseInt(year));
        // The picker's month is one-based, so "02" becomes Calendar.MONTH 1.
        selCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        setSelDateText();
        commonLoadData();
    }

    private void showClassConditionDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.UserDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_member_leaver_record_con);

        final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.cb1);
        final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.cb2);
        final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.cb3);
        final CheckBox cb4 = (CheckBox) dialog.findViewById(R.id.cb4);
        final CheckBox cb5 = (CheckBox) dialog.findViewById(R.id.cb5);
        // Checkboxes do not follow code order: cb3 holds status "10" and cb4 holds "3". These
        // pairs must match the ones in the confirm handler below.
        cb1.setChecked(classConditions.contains("1"));
        cb2.setChecked(classConditions.contains("2"));
        cb3.setChecked(classConditions.contains("10"));
        cb4.setChecked(classConditions.contains("3"));
        cb5.setChecked(classConditions.contains("9"));
        dialog.findViewById(R.id.okTv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The list is rebuilt from scratch on every confirm, so unchecking every box
                // removes the filter.
                classConditions.clear();
                if (cb1.isChecked())
                    classConditions.add("1");
                if (cb2.isChecked())
                    classConditions.add("2");
                if (cb3.isChecked())
                    classConditions.add("10");
                if (cb4.isChecked())
                    classConditions.add("3");
                if (cb5.isChecked())
                    classConditions.add("9");
                commonLoadData();
            }
        });
        // Closes without touching classConditions, so the previous filter stays in effect.
        dialog.findViewById(R.id.clearTv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Binds each LeaveInfo row: the member's name, start-to-end dates, requested and actual days,
     * and a coloured status label.
     */
    @ResId(R.layout.listview_member_leave_record)
    private class LvAdapter extends BaseListViewAdapter<LeaveInfo>
    {
        private int color1, color2, color3, color4, color5, color6;

        public LvAdapter(List<LeaveInfo> mDatas)
        {
            super(MemberLeaveRecordActivity.this, mDatas);

            // Colours are resolved once per adapter instead of on every row bind.
            color1 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_yellow_1);
            color2 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_green_2);
            color3 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_red_3);
            color4 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_gray_3);
            color5 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_blue_1);
            color6 = ContextCompat.getColor(MemberLeaveRecordActivity.this, R.color.text_yellow_2);
        }

        @Override
        public void convert(BaseViewHolder holder, LeaveInfo item, int position)
        {
            TextView typeTv = holder.getView(R.id.typeTv);
            TextView dateTv = holder.getView(R.id.dateTv);
            TextView daysTv = holder.getView(R.id.daysTv);
            TextView statusTv = holder.getView(R.id.statusTv);

            typeTv.setText("队员：");
            typeTv.append(item.getTrueName());
            dateTv.setText("请假时间\n");
            dateTv.append(AppUtil.getUnixTimeToString(item.getStartTime(), "yyyy/MM/dd"));
            dateTv.append("至");
            dateTv.append(AppUtil.getUnixTimeToString(item.getEndTime(), "yyyy/MM/dd"));

            daysTv.setText("请假：");
            daysTv.append(item.getDays());
            daysTv.append("天");
            daysTv.append("   ");
            daysTv.append("实际休假：");
            daysTv.append(item.getActualDays());
            daysTv.append("天");

            // Codes "3" and "4" share one label and colour; any code not listed falls to the
            // default label in color1.
            switch (item.getStatus())
            {
                case "1":
                    statusTv.setTextColor(color6);
                    statusTv.setText("待区域经理审批");
                    break;
                case "2":
                    statusTv.setTextColor(color2);
                    statusTv.setText("审批通过");
                    break;
                case "3":
                    statusTv.setTextColor(color3);
                    statusTv.setText("被驳回");
                    break;
                case "4":
                    statusTv.setTextColor(color3);
                    statusTv.setText("被驳回");
                    break;
                case "9":
                    statusTv.setTextColor(color5);
                    statusTv.setText("已归队");
                    break;
                case "10":
                    statusTv.setTextColor(color4);
                    statusTv.setText("过期无效");
                    break;
                default:
                    statusTv.setTextColor(color1);
                    statusTv.setText("待队长审批");
                    break;
            }
        }
    }
}
