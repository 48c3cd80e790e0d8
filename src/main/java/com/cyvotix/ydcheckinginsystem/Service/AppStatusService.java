/*
 * Shares the latest location fix through a static field and uploads fixes while a schedule is
 * active. saveUploadData writes a schedule id and an end time into the user store. The listener
 * set up in onCreate stores each fix and then calls uploadLocation. That method reads the pair
 * back, clears it once the end time has passed, and otherwise posts the coordinates.
 */
package com.cyvotix.ydcheckinginsystem.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps the current location in bdLocation for the check-in screens. After a start-work check-in on
 * a post of type "2" (saveUploadData), each new fix is also reported to the server until the shift's
 * end time.
 */
public class AppStatusService extends Service {

    /**
     * These are the two store keys shared by saveUploadData and uploadLocation; an empty value
     * under either one turns uploading off.
     */
    private static final String KEY_SCHEDULE_ID = "TBD_schedule_id";
    private static final String KEY_TIME = "TBD_TIME";

    /** The latest fix, null until the first one. */
    public static BDLocation bdLocation;

    private LocationClient locationClient;

    /** Reports the location for scheduleId until endTime (unix seconds). */
    public static void saveUploadData(Context context, String scheduleId, long endTime) {
        AppConFileUtil fileUtil = new AppConFileUtil(context);
        fileUtil.setUserValue(KEY_SCHEDULE_ID, scheduleId);
        fileUtil.setUserValue(KEY_TIME, String.valueOf(endTime));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The fix is stored before the upload check, so screens see it even when no upload
                // is due.
                bdLocation = location;
                uploadLocation(location);
            }
        });
        locationClient.start();
    }

    private void uploadLocation(BDLocation location) {
        AppConFileUtil fileUtil = new AppConFileUtil(this);
        String scheduleId = fileUtil.getUserValue(KEY_SCHEDULE_ID);
        String time = fileUtil.getUserValue(KEY_TIME);
        if (TextUtils.isEmpty(scheduleId) || TextUtils.isEmpty(time)) {
            return;
        }
        // Compares the time now, in seconds, with the stored end time. With an end of 1000, a fix
        // at 999 is posted, while a fix at 1000 clears both keys, so later fixes stop at the empty
        // check above.
        if (System.currentTimeMillis() / 1000L >= Long.parseLong(time)) {
            fileUtil.setUserValue(KEY_SCHEDULE_ID, "");
            fileUtil.setUserValue(KEY_TIME, "");
            return;
        }
        RequestParams params = new RequestParams(UrlPath.CHECK_WORK_COORDINATE_ADD_URL);
        params.addBodyParameter("token", fileUtil.getUserInfo().getToken());
        params.addBodyParameter("schedule_id", scheduleId);
        params.addBodyParameter("x_address", String.valueOf(location.getLongitude()));
        params.addBodyParameter("y_address", String.valueOf(location.getLatitude()));
        params.addBodyParameter("address", location.getAddrStr());
        // Nothing is done with the response here; the anonymous callback adds no handling of its
        // own.
        x.http().post(params, new SimpleCommonCallback<String>() {
        });
    }

    @Override
    public void onDestroy() {
        // Stops the location client started in onCreate before the base class tears the service
        // down.
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
