/*
 * Reports whether the camera permission is already granted, without asking the user for it.
 */
package com.cyvotix.ydcheckinginsystem.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CameraPermissionCompat {

    public interface OnCameraPermissionListener {
        void onGrantResult(boolean isGrant);
    }

    /** Reports at once whether the camera permission is granted. */
    public static void checkCameraPermission(Activity activity, OnCameraPermissionListener listener) {
        // The listener runs on the caller's thread before this method returns; a permission not
        // yet granted reports false.
        listener.onGrantResult(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }
}
