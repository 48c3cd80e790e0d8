/*
 * Resets a forgotten password in two stages on one screen. First, sendCodeTv requests a code for
 * the account, and nextBtn checks the entered code. On a passed check the account and code are
 * saved in fields, and valiLl is swapped for pwdLl. Then saveBtn validates the new password and
 * posts the account, the code and the password's MD5. On success it returns to the LoginActivity
 * already on the stack. Every request uses the same pattern: success means "success" equals "1",
 * otherwise the server's "msg" is toasted, and the progress dialog closes at the end of each
 * callback.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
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
 * 找回密码：先用账号获取并校验验证码，校验通过后设置新密码，成功后回到登录界面。
 */
@ContentView(R.layout.activity_retrieve_pwd_vali)
public class RetrievePwdValiActivity extends BaseActivity {

    @ViewInject(R.id.valiLl)
    private LinearLayout valiLl;
    @ViewInject(R.id.pwdLl)
    private LinearLayout pwdLl;
    @ViewInject(R.id.userNameEt)
    private EditText userNameEt;
    @ViewInject(R.id.codeEt)
    private EditText codeEt;
    @ViewInject(R.id.newPwdEt)
    private EditText newPwdEt;
    @ViewInject(R.id.affNewPwdEt)
    private EditText affNewPwdEt;

    // 校验通过的账号和验证码，设置新密码时一并提交
    private String userName;
    /**
     * Both fields stay null until a code check succeeds. The password panel only becomes visible
     * at that same moment.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("找回密码");
    }

    @Event(R.id.sendCodeTv)
    private void sendCodeTvOnClick(View view) {
        String name = userNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("请输入账号！");
            return;
        }
        RequestParams params = new RequestParams(UrlPath.VERIFICATION_CODE_SEND_URL);
        params.addBodyParameter("user_name", name);
        showProgressDialog("正在发送验证码...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A response without "success" counts as a failure. It shows the server's
                    // "msg", or the default text if there is none.
                    if ("1".equals(object.optString("success", ""))) {
                        toast("验证码已发送，请注意查收！");
                    } else {
                        toast(object.optString("msg", "验证码发送失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("验证码发送失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("验证码发送失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @Event(R.id.nextBtn)
    private void nextBtnOnClick(View view) {
        // Both values are final because the callback reads them. They are captured at tap time, so
        // edits made while the request runs do not change what gets stored.
        final String name = userNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("请输入账号！");
            return;
        }
        final String inputCode = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(inputCode)) {
            toast("请输入验证码！");
            return;
        }
        RequestParams params = new RequestParams(UrlPath.VERIFICATION_CODE_CHECK_URL);
        params.addBodyParameter("user_name", name);
        params.addBodyParameter("code", inputCode);
        showProgressDialog("正在校验验证码...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("success", ""))) {
                        // The stored pair is the one the server accepted, not whatever the fields
                        // hold later. The save step sends exactly this pair.
                        userName = name;
                        code = inputCode;
                        // Hiding valiLl also removes access to the send and check controls, so
                        // this stage cannot be repeated without leaving the page.
                        valiLl.setVisibility(View.GONE);
                        pwdLl.setVisibility(View.VISIBLE);
                    } else {
                        toast(object.optString("msg", "验证码校验失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("验证码校验失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("验证码校验失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    @Event(R.id.saveBtn)
    private void saveBtnOnClick(View view) {
        // Unlike the account and the code, the new password is not trimmed, so spaces count toward
        // its length. For example, "abc   " is 6 characters and passes the check.
        String newPwd = newPwdEt.getText().toString();
        // Six characters is the minimum. For example, "12345" is rejected before any request is
        // made.
        if (newPwd.length() < 6) {
            toast("新密码不能小于6位！");
            return;
        }
        // The confirmation must match exactly, case and spaces included.
        if (!newPwd.equals(affNewPwdEt.getText().toString())) {
            toast("两次新密码输入不一致！");
            return;
        }
        RequestParams params = new RequestParams(UrlPath.FORGET_PASSWORD_URL);
        params.addBodyParameter("user_name", userName);
        params.addBodyParameter("code", code);
        // The server receives the result of AppUtil.MD5 applied to the typed text, never the text
        // itself.
        params.addBodyParameter("password", AppUtil.MD5(newPwd));
        showProgressDialog("正在提交数据，请稍候...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("success", ""))) {
                        toast("密码重置成功，请使用新密码登录！");
                        // 回到栈中已有的登录界面，由其onNewIntent清空账号密码框
                        Intent intent = new Intent(RetrievePwdValiActivity.this, LoginActivity.class);
                        // With CLEAR_TOP plus SINGLE_TOP, an existing LoginActivity in the task is
                        // brought to the front. The pages above it are finished, and it receives
                        // onNewIntent instead of being recreated.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The extra uses LoginActivity.RESET_PWD_FLAG as both its key and its
                        // value.
                        intent.putExtra(LoginActivity.RESET_PWD_FLAG, LoginActivity.RESET_PWD_FLAG);
                        animStartActivity(intent);
                        finish();
                    } else {
                        toast(object.optString("msg", "密码重置失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("密码重置失败，请重试！");
                }
                // The dialog is still dismissed after finish() on the success path, and on the
                // failure paths.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("密码重置失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }
}
