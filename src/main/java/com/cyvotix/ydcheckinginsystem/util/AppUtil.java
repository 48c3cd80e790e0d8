package com.cyvotix.ydcheckinginsystem.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device id, or null when the phone state may not be read. */
    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The origin place as a suffix after a name: "（place）", or "" when there is none. */
    public static String originPlaceSuffix(String originPlace) {
        return TextUtils.isEmpty(originPlace) ? "" : "（" + originPlace + "）";
    }

    public static String getTimeToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String getUnixTimeToString(long seconds, String pattern) {
        return getTimeToString(seconds * 1000L, pattern);
    }

    /** Now, in unix seconds. */
    public static long getUnixTime() {
        return getUnixTime(System.currentTimeMillis());
    }

    public static long getUnixTime(long millis) {
        return millis / 1000L;
    }

    /** The days a span covers, counting a started day as whole (start of day 1 to end of day 1 is 1). */
    public static long getTimeToDay(long millis) {
        return (millis + DAY_MILLIS - 1) / DAY_MILLIS;
    }

    /** flag 0: that day at 00:00:00; flag 1: that day at 23:59:59. */
    public static Date weeHours(Date date, int flag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, flag == 0 ? 0 : 23);
        calendar.set(Calendar.MINUTE, flag == 0 ? 0 : 59);
        calendar.set(Calendar.SECOND, flag == 0 ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** "周日".."周六" for Calendar.SUNDAY..SATURDAY. */
    public static String getWeek(int dayOfWeek) {
        return WEEKS[dayOfWeek - 1];
    }

    /** The label of a push type "2".."5". */
    public static String getMessageText(String pushType) {
        if ("2".equals(pushType)) {
            return "迟到";
        } else if ("3".equals(pushType)) {
            return "早退";
        } else if ("4".equals(pushType)) {
            return "旷工";
        } else if ("5".equals(pushType)) {
            return "离岗";
        }
        return "";
    }

    /** True when (lng, lat) lies in the rectangle with corners (x1, y1) and (x2, y2). */
    public static boolean isInRect(double x1, double y1, double x2, double y2, double lng, double lat) {
        return lng >= Math.min(x1, x2) && lng <= Math.max(x1, x2)
                && lat >= Math.min(y1, y2) && lat <= Math.max(y1, y2);
    }

    public static void setColorSchemeResources(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    public static void setPullToRefreshViewText(PullToRefreshListView listView) {
        ILoadingLayout start = listView.getLoadingLayoutProxy(true, false);
        start.setPullLabel("下拉刷新");
        start.setReleaseLabel("松开刷新");
        start.setRefreshingLabel("正在刷新...");
        ILoadingLayout end = listView.getLoadingLayoutProxy(false, true);
        end.setPullLabel("上拉加载更多");
        end.setReleaseLabel("松开加载更多");
        end.setRefreshingLabel("正在加载...");
    }

    /** Confirm dialog: "确定" runs onConfirm, "取消" closes. */
    public static void showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).show();
    }

    /** Notice dialog with one "确定" button. */
    public static void showAlertDialog1(Context context, String title, String msg, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", onConfirm).show();
    }

    /** Confirm dialog: "确定" runs onConfirm, "取消" closes. */
    public static void showUserDialog(Context context, String title, String msg, View.OnClickListener onConfirm) {
        showUserDialog(context, title, msg, 0, Gravity.CENTER, "确定", true, onConfirm, true, "取消", null);
    }

    /** Two-choice dialog: button 1 on the left, button 2 on the right, each shown when its flag is set. */
    public static void showUserDialog(Context context, String title, String msg, String btn1Text, String btn2Text,
                                      View.OnClickListener btn1, View.OnClickListener btn2,
                                      boolean showBtn1, boolean showBtn2) {
        showUserDialog(context, title, msg, 0, Gravity.LEFT, btn2Text, showBtn2, btn2, showBtn1, btn1Text, btn1);
    }

    /**
     * The app's dialog (style UserDialog, layout dialog_app_layout). msgColorRes colours the message
     * (0 keeps the layout's colour); gravity places it. The ok button (right) and the cancel button
     * (left) show when their flags are set; a tap closes the dialog and then runs the button's
     * listener, if any.
     */
    public static void showUserDialog(Context context, String title, String msg, int msgColorRes, int gravity,
                                      String okText, boolean showOk, final View.OnClickListener okListener,
                                      boolean showCancel, String cancelText, final View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.UserDialog);
        dialog.setContentView(R.layout.dialog_app_layout);
        ((TextView) dialog.findViewById(R.id.titleMsgTv)).setText(title);
        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
        msgTv.setText(msg);
        msgTv.setGravity(gravity);
        if (msgColorRes != 0) {
            msgTv.setTextColor(ContextCompat.getColor(context, msgColorRes));
        }
        setDialogButton(dialog, (TextView) dialog.findViewById(R.id.positiveTv), okText, showOk, okListener);
        setDialogButton(dialog, (TextView) dialog.findViewById(R.id.clearTv), cancelText, showCancel, cancelListener);
        dialog.findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void setDialogButton(final Dialog dialog, TextView button, String text, boolean show,
                                        final View.OnClickListener listener) {
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
