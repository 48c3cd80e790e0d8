/*
 * Reads the installed versionCode and versionName, posts them with the app type, and decides in
 * onSuccess whether to show the update dialog. A missing package, a network error, bad JSON, a
 * missing field or a success other than "1" each end with no dialog, at most with a log line.
 */
package com.cyvotix.ydcheckinginsystem.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the update server for the newest version of this app (app_type = UrlPath.APP_TYPE). The reply
 * is {"success":"1","data":{"VersionCode":int,"VersionName":"..","Url":"..","Memo":".."}}; when its
 * VersionCode is above ours a dialog offers the download, which opens Url in the browser.
 */
public class AppUpdateUtil {

    public static void startAppUpdate(final Activity activity) {
        final PackageInfo packageInfo;
        try {
            // Looks up this app's own package; if that fails, no request is sent.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("startAppUpdate", e);
            return;
        }
        RequestParams params = new RequestParams(UrlPath.APP_CHECK_UPDATE_URL);
        params.addBodyParameter("app_type", UrlPath.APP_TYPE);
        // The body parameters are strings, so versionCode is converted.
        params.addBodyParameter("version_code", String.valueOf(packageInfo.versionCode));
        params.addBodyParameter("version_name", packageInfo.versionName);
        x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString turns a missing success key into "", which also returns here.
                    if (!"1".equals(jsonObject.optString("success", ""))) {
                        return;
                    }
                    // getJSONObject and getInt throw JSONException when data or VersionCode is
                    // missing, which the catch below logs.
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Only a strictly higher version prompts: a server 12 against an installed 12
                    // returns here, while 13 shows the dialog.
                    if (data.getInt("VersionCode") <= packageInfo.versionCode) {
                        return;
                    }
                    // Read before the dialog is built, so a missing Url fails here and no dialog
                    // appears.
                    final String url = data.getString("Url");
                    new AlertDialog.Builder(activity)
                            .setTitle("发现新版本 V" + data.getString("VersionName"))
                            .setMessage(data.optString("Memo", ""))
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_VIEW on the parsed Url leaves the download to
                                    // whatever app handles that link.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            })
                            .setNegativeButton("以后再说", null)
                            .show();
                } catch (JSONException e) {
                    LogUtil.e("startAppUpdate", e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("startAppUpdate", ex);
            }
        });
    }
}
