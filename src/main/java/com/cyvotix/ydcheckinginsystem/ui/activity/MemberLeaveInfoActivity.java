/*
 * Shows one member's leave request, passed as the "LeaveInfo" parcelable, and lets the reviewer
 * approve or reject it. Approval needs a confirm dialog and then sends status "2" with an empty
 * memo. Rejection needs a dialog with a non-empty reason and then sends status "3" with that
 * reason. submitData posts the token, leave id, status and memo. A "success" of "1" returns
 * RESULT_OK and closes the screen, while a failure keeps it open for another try.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Dialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 请假明细
 */
@ContentView(R.layout.activity_member_leave_info)
public class MemberLeaveInfoActivity extends BaseActivity {
    @ViewInject(R.id.nameTv)
    private TextView nameTv;
    @ViewInject(R.id.daysTv)
    private TextView daysTv;
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;
    @ViewInject(R.id.daysTv1)
    private TextView daysTv1;
    @ViewInject(R.id.memoTv)
    private TextView memoTv;

    private LeaveInfo leaveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the "LeaveInfo" extra; every field below and both submit
        // paths read from leaveInfo.
        leaveInfo = getIntent().getExtras().getParcelable("LeaveInfo");
        setTitle(leaveInfo.getTrueName() + "的请假明细");
        nameTv.setText("队员：");
        nameTv.append(leaveInfo.getTrueName());
        daysTv.setText("请假");
        daysTv.append(leaveInfo.getDays());
        daysTv.append("天");
        // The pattern gives year/month/day followed by the weekday in parentheses, converted from
        // the stored Unix time.
        startTimeTv.setText(AppUtil.getUnixTimeToString(leaveInfo.getStartTime(), "yyyy/MM/dd(E)"));
        endTimeTv.setText(AppUtil.getUnixTimeToString(leaveInfo.getEndTime(), "yyyy/MM/dd(E)"));
        // The total-days value is shown under the label for leave taken in the last 3 months.
        daysTv1.setText("近3个月累计请假：");
        daysTv1.append(leaveInfo.getTotalDays());
        daysTv1.append("天");
        memoTv.setText(leaveInfo.getMemo());
    }
    //同意
    @Event(R.id.okTv)
    private void okTvOnClick(View view) {
        // Nothing is sent until the confirm button is pressed; approval sends status "2" with an
        // empty memo.
        AppUtil.showUserDialog(this, "提示", "确认同意" + leaveInfo.getTrueName() + "的请假申请吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData("2", "");
            }
        });
    }
    //驳回
    @Event(R.id.noTv)
    private void noTvOnClick(View view) {
        showRejectDialog();
    }

    /**
     * A new dialog is built on each tap, so a reason typed earlier is not kept after the dialog is
     * dismissed.
     */
    private void showRejectDialog(){
        final Dialog dialog = new Dialog(this, R.style.UserDialog);
        // The title feature has to be requested before setContentView, because Android rejects
        // requestFeature after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_member_leave_reject);
        final EditText contentEt = (EditText) dialog.findViewById(R.id.contentEt);
        // The cancel button only closes the dialog and sends nothing.
        dialog.findViewById(R.id.clearTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.okTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString().trim();
                // A whitespace-only reason is rejected, and the dialog stays open so the user can
                // type one.
                if (TextUtils.isEmpty(content)){
                    toast("请输入驳回理由！");
                    return;
                }
                // The dialog is closed before the request starts, so the progress dialog is not
                // hidden behind it.
                dialog.dismiss();
                submitData("3", content);//驳回
            }
        });

        // Back or an outside touch also discards the rejection without sending it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * status is "2" for approval or "3" for rejection; msg is the rejection reason and is empty
     * for approval.
     */
    private void submitData(String status, String msg){
        String url = UrlPath.LEAVE_AUDITOR_AUDITOR_STATUS_URL;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("id", leaveInfo.getID());
        params.addBodyParameter("status", status);
        params.addBodyParameter("auditor_memo", msg);

        showProgressDialog("正在提交数据...", null, x.http().post(params, new StringCallback(this){
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String success = object.optString("success", "");
                    if ("1".equals(success)){
                        toast("提交成功！");
                        // Set before finishing so the list screen that opened this one for a
                        // result receives RESULT_OK.
                        setResult(RESULT_OK);
                        animFinish();
                    }else{
                        // Any other result shows the server's msg or a default message and keeps
                        // the screen open for a retry.
                        toast(object.optString("msg", "数据提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess",e);
                    toast("数据提交失败，请重试！");
                }
                // Placed after the try/catch so the progress dialog closes on every parse outcome.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                toast("数据提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError",e);
            }
        }));
    }

}
