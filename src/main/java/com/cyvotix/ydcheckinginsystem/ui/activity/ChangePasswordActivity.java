/*
 * Lets the user change their login password and then routes them onward depending on how the
 * screen was opened. When the intent carries a "user" parcelable, the hint view is shown and that
 * user is submitted; otherwise the number of the user already held by MyApplication is used. After
 * basic length and match checks, the old and new passwords are posted to the server. On a "1"
 * success flag, an intent user is signed in, stored in the application and config file and sent to
 * MainActivity; otherwise the current session is removed and LoginActivity is opened so the user
 * logs in again.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.User;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 登录密码的修改
 */
@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Made visible only when a user was passed in the intent; it stays in its layout default state
     * otherwise.
     */
    @ViewInject(R.id.fristLoginHintTv)
    private TextView fristLoginHintTv;

    @ViewInject(R.id.nowPwdEt)
    private EditText nowPwdEt;
    @ViewInject(R.id.newPwdEt)
    private EditText newPwdEt;
    @ViewInject(R.id.affNewPwdEt)
    private EditText affNewPwdEt;

    /**
     * User handed over in the intent. Null means the password belongs to the user already held by
     * MyApplication. This user is stored in the application and config file only after a
     * successful change.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("修改密码");

        // getExtras() may be null or the key may be absent. Any exception falls back to null,
        // which selects the logged-in-user path everywhere below.
        try {
            user = getIntent().getExtras().getParcelable("user");
        } catch (Exception e) {
            user = null;
        }

        if (user != null) {
            fristLoginHintTv.setVisibility(View.VISIBLE);
        }

        setReturnBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
    }

    /**
     * Shared by the toolbar return button and the back key. With an intent user the screen just
     * closes; otherwise MainActivity is started before finishing.
     */
    private void returnEvent() {

        if (user != null) {
            animFinish();
        } else {
            animStartActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
            finish();
        }
    }

    @Event(R.id.saveBtn)
    private void saveBtnOnClick(View v) {
        submitChangePassword();
    }

    private void submitChangePassword() {

        String oldPwd = nowPwdEt.getText().toString();
        // Only the character count is checked, so "12345" is rejected and "123456" passes.
        if (oldPwd.length() < 6) {
            toast("密码不能小于6位！");
            return;
        }

        String newPwd = newPwdEt.getText().toString();
        if (newPwd.length() < 6) {
            toast("新密码不能小于6位！");
            return;
        }

        // The confirmation field must equal the new password exactly, character for character.
        if (!newPwd.equals(affNewPwdEt.getText().toString())) {
            toast("两次新密码输入不一致！");
            return;
        }

        RequestParams params = new RequestParams(UrlPath.EDIT_PASSWORD_URL);

        if (user != null) {
            params.addBodyParameter("user_no", user.getUserNO());
        } else {
            // This branch assumes MyApplication.user is non-null whenever no user came in the
            // intent.
            params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        }
        params.addBodyParameter("password_old", oldPwd);
        params.addBodyParameter("password_new", newPwd);

        showProgressDialog("正在提交数据，请稍候...", null, x.http().post(params, new SimpleCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String success = obj.optString("success", "");
                    // The server marks success with the string "1" under "success"; any other
                    // value shows the server's "msg", or a default text if it has none.
                    if ("1".equals(success)) {
                        toast("修改密码成功，再次登录请使用新密码！");

                        // An intent user becomes the signed-in user here, while a logged-in user
                        // is signed out so the new password is used at the next login.
                        if (user != null) {

                            MobclickAgent.onProfileSignIn(user.getUserNO());

                            MyApplication app = (MyApplication) getApplication();
                            app.user = user;

                            new AppConFileUtil(ChangePasswordActivity.this).setUserInfo(user);
                            animStartActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
                            finish();

                        } else {

                            MobclickAgent.onProfileSignOff();

                            ((MyApplication) getApplication()).removeUser();
                            animStartActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                            finish();
                        }

                    } else {
                        toast(obj.optString("msg", "修改密码失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("修改密码失败，请重试！");
                }
                // Reached after success, after a server-reported failure and after a JSON parse
                // failure, so the dialog is always closed.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("修改密码失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through returnEvent so it chooses between closing and opening MainActivity.
        // For every key, including back, the method returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEvent();
        }

        return false;
    }
}
