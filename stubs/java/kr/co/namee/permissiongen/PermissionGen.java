/*
 * Stand-in for kr.co.namee:permissiongen (kr.co.namee.permissiongen.PermissionGen), which no Maven
 * registry here serves. Asks the system for runtime permissions and calls the activity's
 * @PermissionSuccess or @PermissionFail method for the request code.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

    /** Asks for the permissions not yet granted; when all are granted already, reports success at once. */
    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        if (denied.isEmpty())
            invokeAnnotated(activity, PermissionSuccess.class, requestCode);
        else
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /** Reports the system's answer: success only when every permission was granted. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with no results, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        invokeAnnotated(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invokeAnnotated(Activity activity, Class<?> annotation, int requestCode) {
        for (Method method : activity.getClass().getDeclaredMethods()) {
            int code;
            if (annotation == PermissionSuccess.class && method.isAnnotationPresent(PermissionSuccess.class))
                code = method.getAnnotation(PermissionSuccess.class).requestCode();
            else if (annotation == PermissionFail.class && method.isAnnotationPresent(PermissionFail.class))
                code = method.getAnnotation(PermissionFail.class).requestCode();
            else
                continue;
            if (code != requestCode)
                continue;
            try {
                method.setAccessible(true);
                method.invoke(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
    }
}
