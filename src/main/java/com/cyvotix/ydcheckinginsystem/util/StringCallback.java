package com.cyvotix.ydcheckinginsystem.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * A String request callback that handles an invalid login itself: a reply whose success is "-1"
 * (the token is no longer valid) goes to onLoginInvalid and onClearLoadBar instead of
 * onResultSuccess.
 */
public abstract class StringCallback implements Callback.CommonCallback<String> {

    private Activity activity;
    private Fragment fragment;
    private String msg;

    public StringCallback(Activity activity) {
        this.activity = activity;
    }

    public StringCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if ("-1".equals(jsonObject.optString("success", ""))) {
                msg = jsonObject.optString("msg", "");
                onLoginInvalid();
                onClearLoadBar();
                return;
            }
        } catch (JSONException e) {
            LogUtil.e("onSuccess", e);
        }
        onResultSuccess(result);
    }

    /** The reply of a valid login. Callers that override onSuccess itself leave this empty. */
    public void onResultSuccess(String result) {
    }

    /** Tells the user, forgets the stored login and opens the login screen in a fresh task. */
    public void onLoginInvalid() {
        Activity act = activity != null ? activity : fragment.getActivity();
        Toast.makeText(act, TextUtils.isEmpty(msg) ? "登录已失效，请重新登录！" : msg, Toast.LENGTH_SHORT).show();
        ((MyApplication) act.getApplication()).removeUser();
        Intent intent = new Intent(act, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    /** Stops the caller's loading indicator after an invalid login. */
    public void onClearLoadBar() {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
