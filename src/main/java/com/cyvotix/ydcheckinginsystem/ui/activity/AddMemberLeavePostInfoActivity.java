/*
 * Shows one missed schedule of a team member and submits a leave-post reason for it. onCreate
 * picks the schedule out of the "unCheckUser" extra using the "scheduleIndex" extra, then fills
 * the header views. The submit click checks the memo and posts the token, schedule ID and memo.
 * When "success" is "1", it returns RESULT_OK to the caller and closes. Errors and other replies
 * show a toast and keep the screen open for another try.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.UnCheckUser;
import com.cyvotix.ydcheckinginsystem.beans.UnCheckUserSchedule;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 离岗登记：为队员的一个未考勤班次填写离岗原因并提交，成功后返回RESULT_OK。
 */
@ContentView(R.layout.activity_add_member_leave_post_info)
public class AddMemberLeavePostInfoActivity extends BaseActivity {

    @ViewInject(R.id.perNameTv)
    private TextView perNameTv;
    @ViewInject(R.id.postTv)
    private TextView postTv;
    @ViewInject(R.id.startDateTv)
    private TextView startDateTv;
    @ViewInject(R.id.endDateTv)
    private TextView endDateTv;
    @ViewInject(R.id.memoEt)
    private EditText memoEt;

    /**
     * Set once in onCreate and read by the submit handler for the schedule ID it posts.
     */
    private UnCheckUserSchedule schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("离岗登记");

        UnCheckUser unCheckUser = getIntent().getExtras().getParcelable("unCheckUser");
        // Both extras are required. A missing "unCheckUser", or an index outside its schedule
        // list, fails here before any view is filled.
        schedule = unCheckUser.getScheduleInfos().get(getIntent().getExtras().getInt("scheduleIndex"));
        perNameTv.setText("队员：" + unCheckUser.getTrueName());
        // The post name and class name are joined with no separator; only the point name is set
        // apart, by two spaces.
        postTv.setText(schedule.getPointName() + "  " + schedule.getPostName() + schedule.getPostClassName());
        // Start and end are unix seconds, formatted down to the minute.
        startDateTv.setText("开始时间：" + AppUtil.getUnixTimeToString(schedule.getStartTime(), "yyyy/MM/dd HH:mm"));
        endDateTv.setText("结束时间：" + AppUtil.getUnixTimeToString(schedule.getEndTime(), "yyyy/MM/dd HH:mm"));
    }

    @Event(R.id.submitTv)
    private void submitTvOnClick(View view) {
        // The memo is trimmed, so one made only of spaces counts as empty and is rejected before
        // any request is built.
        String memo = memoEt.getText().toString().trim();
        if (TextUtils.isEmpty(memo)) {
            toast("请填写离岗原因！");
            return;
        }
        RequestParams params = new RequestParams(UrlPath.SCHEDULE_LIST_UNCHECK_ADD_URL);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("schedule_id", schedule.getScheduleID());
        params.addBodyParameter("memo", memo);
        // The progress dialog is shown together with the handle of the request it is waiting on.
        showProgressDialog("正在提交数据...", null, x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact string "1" counts as success. Any other value, or a missing
                    // key, shows the server's msg, or a default text when msg is absent too.
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        toast("登记成功！");
                        // The caller gets RESULT_OK only here. Leaving any other way keeps
                        // Android's default cancelled result.
                        setResult(RESULT_OK);
                        animFinish();
                    } else {
                        toast(jsonObject.optString("msg", "提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("提交失败，请重试！");
                }
                // The dialog is dismissed after every parsed outcome: success, refusal or
                // unreadable JSON.
                dismissProgressDialog();
            }

            @Override
            public void onClearLoadBar() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }
}
