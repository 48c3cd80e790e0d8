/*
 * Shows a monthly attendance summary table for one checkpoint, chosen from a list passed in by the
 * starting intent. The selected checkpoint index and the year and month strings are shared state;
 * every change to them goes through loadData, which posts them to the server and fills the
 * TabulationView. A dialog picks the checkpoint and another picks the month, and each reports back
 * through its listener method. Tapping a person in the table opens the detail screen with the same
 * checkpoint and period.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.PersonInfo;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.TimeItemList;
import com.cyvotix.ydcheckinginsystem.ui.dialog.AppSingleChoiceDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SummarySelMonthDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.view.TabulationView;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 考勤汇总表
 */
@ContentView(R.layout.activity_checkingin_summary)
public class CheckinginSummaryActivity extends BaseActivity implements AppSingleChoiceDialogFragment.OnItemChoiceListener<PointInfo>,
        SummarySelMonthDialogFragment.OnSelDateListener {

    /**
     * 当前选择的考核点
     */
    private int pointIndex = 0;
    /**
     * 选中的年
     */
    private String selYear;
    /**
     * 选中的月
     */
    private String selMonth;
    //考核点名称
    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;
    //日期
    @ViewInject(R.id.dateTv)
    private TextView dateTv;
    //考勤汇总表
    @ViewInject(R.id.tabulationView)
    private TabulationView tabulationView;
    /**
     * 考核点集合类
     */
    private ArrayList<PointInfo> pointInfos;

    /**
     * Starts on the first checkpoint and the current month. refreshDateText at the end performs
     * the first load, so the views and listeners must already be set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("考勤汇总表");
        setToolsTvEnabled(true);

        // The intent must carry a non-empty "pointInfos" list, because index 0 is read straight
        // away.
        pointInfos = getIntent().getExtras().getParcelableArrayList("pointInfos");
        pointNameTv.setText(pointInfos.get(pointIndex).getPointName());

        Calendar calendar = Calendar.getInstance();
        selYear = String.valueOf(calendar.get(Calendar.YEAR));
        selMonth = AppUtil.getTimeToString(calendar.getTimeInMillis(), "MM");
        // Registered before the first load so the progress dialog also closes once the table has
        // finished drawing.
        tabulationView.setOnDrawSuccessListener(new MyOnDrawSuccessListener());
        refreshDateText();

        tabulationView.setOnLeftItemClickListener(new TabulationView.OnLeftItemClickListener() {
            @Override
            public void onItemClick(int position, PersonInfo item) {
                // The detail screen gets the clicked person plus the checkpoint number and the
                // year and month currently shown, so it covers the same period as the table.
                Intent intent = new Intent(CheckinginSummaryActivity.this, SummaryDetailActivity.class);
                intent.putExtra("personInfo", item);
                intent.putExtra("point_no", pointInfos.get(pointIndex).getPointNO());
                intent.putExtra("year", selYear);
                intent.putExtra("month", selMonth);
                animStartActivity(intent);
            }
        });
    }

    /**
     * Closes the progress dialog when the table finishes drawing. onSuccess also closes it, so the
     * dialog may be dismissed twice.
     */
    private class MyOnDrawSuccessListener implements TabulationView.OnDrawSuccessListener {

        @Override
        public void onDrawSuccess() {
            dismissProgressDialog();
        }
    }

    /**
     * Joins the year and month with a slash for the label, then reloads, so every date change
     * fetches new data.
     */
    private void refreshDateText() {
        dateTv.setText(selYear + "/" + selMonth);
        loadData();
    }

    @Event(R.id.pointNameTv)
    private void pointNameTvOnClick(View v) {
        // Passes -1 as the checked index, so no row starts selected. The chosen row's position
        // comes back through onItemChoice.
        AppSingleChoiceDialogFragment.showDialog(getSupportFragmentManager(), "选择驻点", pointInfos, -1, this);
    }

    @Event(R.id.dateTv)
    private void dateTvOnClick(View v) {
        // The current year and month go in as arguments so the picker opens on the shown period;
        // the result comes back through onSelDate.
        SummarySelMonthDialogFragment dialogFragment = new SummarySelMonthDialogFragment();
        dialogFragment.setOnSelDateListener(this);
        Bundle bundle = new Bundle();
        bundle.putString(SummarySelMonthDialogFragment.KEY_SEL_YEAR, selYear);
        bundle.putString(SummarySelMonthDialogFragment.KEY_SEL_MONTH, selMonth);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    private void loadData() {
        // Clears the table before the request so the previous checkpoint's or month's data is not
        // left visible while loading.
        tabulationView.resetView();
        RequestParams params = new RequestParams(UrlPath.CHECK_SUMMAR_LIST_URL);
        params.addBodyParameter("year", selYear);
        params.addBodyParameter("month", selMonth);
        params.addBodyParameter("point_no", pointInfos.get(pointIndex).getPointNO());
        showProgressDialog("正在加载数据...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // The success flag is compared as the string "1". Any other value, or a
                    // missing one, shows the server's "msg" or a generic failure text.
                    if ("1".equals(jo.optString("success", ""))) {
                        Gson gson = new Gson();
                        JSONArray ja = jo.getJSONArray("data");
                        List<PersonInfo> personInfos = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            // Each element is read twice: Gson fills the person's own fields, then
                            // its "TimeItemList" array is put into the person's map keyed by date.
                            // If two entries share a date, the later one replaces the earlier.
                            PersonInfo personInfo = gson.fromJson(ja.getString(i), PersonInfo.class);
                            personInfos.add(personInfo);

                            JSONArray itemJA = ja.getJSONObject(i).getJSONArray("TimeItemList");
                            for (int j = 0; j < itemJA.length(); j++) {
                                TimeItemList timeItemList = gson.fromJson(itemJA.getString(j), TimeItemList.class);
                                personInfo.getItemListMap().put(timeItemList.getDate(), timeItemList);
                            }

                        }
                        // With an empty list the table stays cleared from resetView and only a
                        // toast is shown.
                        if (personInfos.size() <= 0) {
                            toast("没有可用的数据！");
                        } else {
                            Calendar c = Calendar.getInstance();
                            // Day 1 first, so that a shorter month does not roll over into the next.
                            c.set(Calendar.DAY_OF_MONTH, 1);
                            c.set(Calendar.YEAR, Integer.valueOf(selYear));
                            // Calendar.MONTH counts from 0, so the two-digit month "03" becomes 2.
                            // The time of day comes from now.
                            c.set(Calendar.MONTH, Integer.valueOf(selMonth) - 1);
                            tabulationView.setData(personInfos, c.getTimeInMillis());
                        }
                    } else {
                        toast(jo.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Runs after every branch above, so the dialog closes even when nothing is drawn.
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

    /**
     * which is used as an index into pointInfos. The year and month are kept, and only the
     * checkpoint changes before reloading.
     */
    @Override
    public void onItemChoice(int which, PointInfo item) {
        pointIndex = which;
        pointNameTv.setText(pointInfos.get(pointIndex).getPointName());

        loadData();
    }

    @Override
    public void onSelDate(String selYear, String selMonth) {
        // The parameters shadow the fields, hence the explicit this.
        this.selYear = selYear;
        this.selMonth = selMonth;
        refreshDateText();
    }
}
