/*
 * Lets the user pick a leave start and end date, shows the day count, and posts the request with a
 * memo after a confirmation dialog. Both picker callbacks check the new date against the other
 * stored date with comDateTime before storing it, then refresh the text through setDateText.
 * submitData reads the same startDate, endDate and memo state and sends the same day count that
 * daysTv shows. On success it sets RESULT_OK and finishes, so the activity that opened it gets the
 * result. The top title needs a "day1" extra in the launching intent.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Activity;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 请假申请 */
@ContentView(R.layout.activity_leave_apply)
public class LeaveApplyActivity extends BaseActivity {
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;
    @ViewInject(R.id.daysTv)
    private TextView daysTv;
    @ViewInject(R.id.memoEt)
    private EditText memoEt;
    @ViewInject(R.id.hintTv)
    private TextView hintTv;

    @ViewInject(R.id.topTitleTv)
    private TextView topTitleTv;

    /**
     * Both stay null until a date is picked; submitData refuses to send while either is null, and
     * daysTv shows "--天" until both are set.
     */
    private Date startDate;
    private Date endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("请假申请");
        setToolsTvText("提交");
        setToolsTvEnabled(true);
        // The toolbar button only opens a confirmation dialog; submitData runs only from that
        // dialog's confirm click.
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showUserDialog(LeaveApplyActivity.this, "提示", "确定提交请假申请吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitData();
                    }
                });
            }
        });

        // The hint depends on the logged-in user's Is_Point_Charge flag; only the exact string "1"
        // picks the area-manager text, and any other value picks the captain text.
        if ("1".equals(((MyApplication) getApplication()).user.getIs_Point_Charge()))
            hintTv.setText("归队请及时提醒区域经理销假");
        else
            hintTv.setText("归队请及时提醒队长销假");

        // The launching intent must carry a "day1" string extra; LeaveRecordActivity.loadData puts
        // the server's "Date" value there.
        setTopTitleText(getIntent().getExtras().getString("day1"));
    }

    private void setTopTitleText(String day1) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("近3个月累计请假：" + day1 + "天");
        // The prefix "近3个月累计请假：" is 9 characters, so the span covers just the day1 text. For
        // example, day1 "12" enlarges characters 9 to 11.
        stringBuilder.setSpan(new RelativeSizeSpan(1.2f), 9, day1.length() + 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        topTitleTv.setText(stringBuilder);
    }

    private void setDateText(TextView textView, Date date) {
        textView.setText(AppUtil.getTimeToString(date.getTime(), "yyyy/MM/dd"));

        // The count is only computed once both dates exist, so picking just one date leaves the
        // placeholder.
        if (startDate == null || endDate == null) {
            daysTv.setText("--天");
        } else {
            // Uses the same weeHours boundaries (flag 0 for the start, 1 for the end) and
            // getTimeToDay as the "days" parameter in submitData, so the displayed and submitted
            // counts match.
            long days = AppUtil.getTimeToDay(AppUtil.weeHours(endDate, 1).getTime() - AppUtil.weeHours(startDate, 0).getTime());
            daysTv.setText("请假");
            daysTv.append(String.valueOf(days));
            daysTv.append("天");
        }
    }

    private boolean comDateTime(Date startT, Date endT) {
        // An unset bound always passes, so either date can be picked first. Once both are set, the
        // start boundary must come before the end boundary.
        if (startT == null || endT == null) return true;
        long time1 = AppUtil.weeHours(startT, 0).getTime();
        long time2 = AppUtil.weeHours(endT, 1).getTime();
        return time1 < time2;
    }

    @Event(R.id.startTimeTv)
    private void startTimeTvOnClick(View view) {
        // The picker opens on the current start date if one is set, otherwise on today.
        Calendar selCal = Calendar.getInstance();
        if (startDate != null)
            selCal.setTime(startDate);

        // setType enables only the year, month and day columns, so the picked Date carries no
        // user-chosen time of day.
        TimePickerView timePickerView = new TimePickerBuilder(LeaveApplyActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The new start is checked against the existing endDate; when the check fails, the
                // old startDate and its text stay as they were.
                if(comDateTime(date, endDate)) {
                    startDate = date;
                    setDateText(startTimeTv, startDate);
                } else {
                    toast("请选择正确的请假时间！");
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setTitleText("请假开始时间").setTitleColor(Color.WHITE).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleBgColor(ContextCompat.getColor(this, R.color.bg_blue_1)).setDate(selCal).isDialog(true).build();
        timePickerView.show();
    }

    @Event(R.id.endTimeTv)
    private void endTimeTvOnClick(View view) {
        Calendar selCal = Calendar.getInstance();
        if (endDate != null)
            selCal.setTime(endDate);

        TimePickerView timePickerView = new TimePickerBuilder(LeaveApplyActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Same rule as the start picker with the roles swapped: the stored startDate is
                // checked against the new end date.
                if(comDateTime(startDate, date)) {
                    endDate = date;
                    setDateText(endTimeTv, endDate);
                } else {
                    toast("请选择正确的请假时间！");
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setTitleText("请假结束时间").setTitleColor(Color.WHITE).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleBgColor(ContextCompat.getColor(this, R.color.bg_blue_1)).setDate(selCal).isDialog(true).build();
        timePickerView.show();
    }

    private void submitData() {
        // The checks run in order: dates first, then the memo, and each failure toasts and returns
        // before any request is built.
        if (startDate == null || endDate == null) {
            toast("请选择请假时间！");
            return;
        }

        String memoStr = memoEt.getText().toString();
        if (TextUtils.isEmpty(memoStr)) {
            toast("请输入请假事由！");
            return;
        }

        RequestParams params = new RequestParams(UrlPath.LEAVE_ADD_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(startDate, 0).getTime())));
        params.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(AppUtil.weeHours(endDate, 1).getTime())));
        // The day count is worked out on the client from the same boundaries as start_time and
        // end_time, not taken from daysTv.
        params.addBodyParameter("days", String.valueOf(AppUtil.getTimeToDay(AppUtil.weeHours(endDate, 1).getTime() - AppUtil.weeHours(startDate, 0).getTime())));
        params.addBodyParameter("memo", memoStr);
        Cancelable cancelable = x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Only "success" equal to "1" counts as accepted; otherwise the server's "msg"
                    // is shown, falling back to a generic message.
                    if ("1".equals(jsonObj.optString("success", ""))) {
                        toast("提交请假申请成功！");
                        setResult(Activity.RESULT_OK);
                        animFinish();
                    } else
                        toast(jsonObj.optString("msg", "数据提交失败，请重试！"));

                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据提交失败，请重试！");
                }
                // The progress dialog is dismissed after both the success and the parse-error
                // branches, and also in onError.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        // The dialog is shown after post() returns so it can be given the request's Cancelable.
        showProgressDialog("正在提交数据...", null, cancelable);
    }
}
