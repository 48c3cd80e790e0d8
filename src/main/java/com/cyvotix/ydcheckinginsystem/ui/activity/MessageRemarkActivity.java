/*
 * Shows one pushed message's time, situation, post and team member, and lets the user post a
 * written reason for it to the server. The message arrives as a Parcelable in the launching
 * intent, and submit() later reuses its number. A reply whose "success" field is "1" sets
 * RESULT_OK and closes the screen; any other reply keeps it open and shows the server's text. The
 * help link only opens a template dialog, and that dialog's buttons just close it.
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
import com.cyvotix.ydcheckinginsystem.beans.MessageInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息处理反馈
 */
@ContentView(R.layout.activity_message_remark)
public class MessageRemarkActivity extends BaseActivity{

    // 时间
    @ViewInject(R.id.dateTv)
    private TextView dateTv;

    // 情况
    @ViewInject(R.id.infoTv)
    private TextView infoTv;

    // 岗位
    @ViewInject(R.id.postInfoTv)
    private TextView postInfoTv;

    // 人员
    @ViewInject(R.id.perTv)
    private TextView perTv;

    // 原因输入
    @ViewInject(R.id.remarkEt)
    private EditText remarkEt;

    /**
     * Read in onCreate and used again by submit() for the message number, so it must be set before
     * any click can reach submit().
     */
    private MessageInfo messageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("填写原因");

        // Precondition: the launching intent must carry a MessageInfo under "messageInfo", because
        // getExtras() returns null when an intent has no extras.
        messageInfo = getIntent().getExtras().getParcelable("messageInfo");

        dateTv.setText("时间：" + AppUtil.getUnixTimeToString(messageInfo.getTime(), "yy/MM/dd"));
        postInfoTv.setText(messageInfo.getPointName() + "-"
                + messageInfo.getPostName() + "-" + messageInfo.getWorkTime());
        infoTv.setText("情况：" + AppUtil.getMessageText(messageInfo.getPushType()));
        perTv.setText("队员：" + messageInfo.getTrueName());
    }


    @Event(R.id.helpTv)
    private void helpTvOnClick(View view){
        showCauseDefiniteDialog();
    }

    @Event(R.id.submitTv)
    private void submitTvOnClick(View view){
        submit();
    }

    private void submit(){

        // The text is trimmed first, so whitespace-only input such as "   " is rejected with a
        // toast and sends no request; the same trimmed text is what gets posted.
        if(TextUtils.isEmpty(remarkEt.getText().toString().trim())){
            toast("请填写原因！");
            return;
        }


        RequestParams params = new RequestParams(UrlPath.PUSH_LOG_LIST_EDIT_BACK_URL);

        params.addBodyParameter("number", messageInfo.getNumber());

        // feed_back 反馈记录
        params.addBodyParameter("feed_back", remarkEt.getText().toString().trim());

        Callback.Cancelable cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact string "1" counts as success; a missing field becomes "" and
                    // falls to the failure branch.
                    if("1".equals(jsonObject.optString("success", ""))){
                        toast("数据提交成功！");
                        // Lets a caller that started this screen for a result know the feedback
                        // was saved.
                        setResult(RESULT_OK);
                        animFinish();
                    }else{
                        toast(jsonObject.optString("msg", "数据提交失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据提交失败，请刷新重试！");
                }
                // Runs after both branches and after a parse error, so every onSuccess path closes
                // the progress dialog.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        // The request is already started, and its Cancelable is handed to the progress dialog
        // shown while it runs.
        showProgressDialog("正在提交数据...", null, cancelable);

    }

    /**
     * The dialog only displays a template layout; nothing from it is copied into remarkEt.
     */
    private void showCauseDefiniteDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remark_template);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These ids belong to the dialog's own views, so its submitTv only dismisses the
                // dialog and does not call submit().
                switch (v.getId()){
                    case R.id.closeIv:
                    case R.id.submitTv:
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.findViewById(R.id.closeIv).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.submitTv).setOnClickListener(onClickListener);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
}
