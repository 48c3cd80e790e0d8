/*
 * Login screen: it fills in the last saved user name, checks that both fields are filled, and
 * posts the credentials plus device details to the login URL. A response whose "success" is "1" is
 * parsed into a User, and the "flag" extra read in onCreate decides where control goes next. With
 * LOGIN_FLAG the user is stored in the application and the local cache, and the caller gets
 * RESULT_OK. Without it, a first-login value of "2" stores the user and opens the main screen, and
 * any other value hands the user to the change-password screen.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.User;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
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
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.userNameEt)
    private EditText userNameEt;
    @ViewInject(R.id.userPwdEt)
    private EditText userPwdEt;
    /*总的页面来源标志*/
    private int loginFlag;
    /*总的标志*/
    public static final int LOGIN_FLAG = 100;
    /**
     * Extra key whose value must equal the key string itself for onNewIntent to clear both input
     * fields.
     */
    public static final String RESET_PWD_FLAG = "RESET_PWD_FLAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any login can be sent, because the response callback branches on
        // loginFlag.
        getLoginFlag(getIntent());

        //读取本地记录的用户名
        String userName = AppConFileUtil.getValue(this, "FILE_NAME_LOGIN_INFO", "LOGIN_USER_NAME", "");
        userNameEt.setText(userName);
        // Puts the cursor after the saved name; with the empty default this is position 0.
        userNameEt.setSelection(userName.length());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // Only an extra whose value equals RESET_PWD_FLAG clears the fields; other new intents
            // leave the typed text in place.
            if (RESET_PWD_FLAG.equals(intent.getExtras().getString(RESET_PWD_FLAG))) {
                //清空账号密码框数据
                userNameEt.setText("");
                userPwdEt.setText("");
            }
        }
    }

    @Event(R.id.retrievePwdTv)
    private void retrievePwdTvOnClick(View view) {
        //找回密码
        animStartActivity(new Intent(this, RetrievePwdValiActivity.class));
    }

    @Event(R.id.loginBtn)
    private void loginBtnOnClick(View view) {
        //登录
        String userName = userNameEt.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty; the user name
        // is checked first, so only one prompt appears per tap.
        if (TextUtils.isEmpty(userName)) {
            toast("请输入用户名！");
            return;
        }
        String userPwd = userPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(userPwd)) {
            toast("请输入密码！");
            return;
        }
        sendReq(userName, userPwd);
    }

    /**
     * Missing extras or a missing "flag" key both give 0, which is not LOGIN_FLAG (100), so such
     * launches take the first-login branch after a successful login.
     */
    private void getLoginFlag(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            loginFlag = intent.getExtras().getInt("flag", 0);
        } else {
            loginFlag = 0;
        }
    }

    /**
     * userName is final because the response callback reads it later to remember the name.
     */
    private void sendReq(final String userName, String userPwd) {
        String url = UrlPath.LOGIN_URL;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("user_name", userName);
        // The password is sent as the result of AppUtil.MD5, not as the typed text.
        params.addBodyParameter("password", AppUtil.MD5(userPwd));
        params.addBodyParameter("type", "1");
        //设置设备号和型号
        String equip_no = AppUtil.getIMEI(LoginActivity.this);
        // A null device number is sent as the placeholder "无" so the parameter is always present.
        params.addBodyParameter("equip_no", equip_no == null ? "无" : equip_no);
        params.addBodyParameter("phone_model", AppUtil.getSystemModel());
        LogUtil.i("编号：" + equip_no + "   型号：" + AppUtil.getSystemModel());
        //请求数据
        showProgressDialog("正在登录...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "success" field gives "", which fails the "1" check and shows the
                    // server's msg or the default failure text.
                    String success = object.optString("success", "");
                    if ("1".equals(success)) {
                        // getJSONObject throws when "data" is absent; the catch below turns that
                        // into the retry toast.
                        JSONObject jsonObject = object.getJSONObject("data");
                        User user = new Gson().fromJson(jsonObject.toString(), User.class);
                        if (user != null) {
                            // Launch with LOGIN_FLAG: the user is stored and control returns to
                            // the caller instead of opening a new screen.
                            if (loginFlag == LOGIN_FLAG) {
                                MobclickAgent.onProfileSignIn(user.getUserNO());//统计登录用户
                                ((MyApplication) getApplication()).user = user;
                                new AppConFileUtil(LoginActivity.this).setUserInfo(user);//缓存用户信息
                                // The result is set before finishing so the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);

                                animFinish();

                            } else {
                                String firstLogin = user.getFirstLogin();
                                // Only "2" stores the user and opens the main screen; any other
                                // value, including null, opens the change-password screen with the
                                // user as an extra and leaves the application user unset.
                                if ("2".equals(firstLogin)) {
                                    MobclickAgent.onProfileSignIn(user.getUserNO());//统计登录用户
                                    ((MyApplication) getApplication()).user = user;
                                    new AppConFileUtil(LoginActivity.this).setUserInfo(user);//缓存用户信息
                                    animStartActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();

                                } else {
                                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                                    intent.putExtra("user", user);
                                    animStartActivity(intent);
                                    finish();
                                }
                            }
                            //记录用户名
                            AppConFileUtil.setValue(LoginActivity.this, "FILE_NAME_LOGIN_INFO", "LOGIN_USER_NAME", userName);
                        } else {
                            // A null user is raised as a JSONException so it shares the catch
                            // block's retry message.
                            throw new JSONException("用户信息错误！");
                        }
                    } else {
                        String msg = object.optString("msg", "登录失败,请检查用户名和密码是否正确！");
                        toast(msg);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("登录失败，请重试！");
                }
                // Placed after the try/catch so the dialog closes on every parse outcome.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Network or request failure: the dialog closes and nothing is stored.
                toast("登录失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", e);
            }
        }));
    }
}
