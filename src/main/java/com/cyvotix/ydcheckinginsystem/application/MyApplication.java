/*
 * Sets process-wide defaults at start-up, registers for push, and routes each push message. A
 * message hops to the main thread and is parsed in dealWithMessage. That method reports the count
 * to its listener, then shows a system notification or hands the message to the registered info
 * listener. Registering that listener turns notifications off and removing it turns them back on,
 * so the two calls must come in pairs.
 */
package com.cyvotix.ydcheckinginsystem.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.cyvotix.ydcheckinginsystem.beans.MessageInfo;
import com.cyvotix.ydcheckinginsystem.beans.User;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

import java.util.Locale;
import java.util.TimeZone;

public class MyApplication extends Application {

    /**
     * The same id names the channel and is passed to each notification builder, so the two must
     * stay equal.
     */
    private static final String PUSH_CHANNEL_ID = "push";

    public User user;
    /** The push device token, empty until push registration has issued one. */
    public String deviceToken = "";
    public PushAgent mPushAgent;
    /** True unless the message center is in front: a push message is then shown as a notification. */
    public boolean isNotification = true;

    /**
     * Each listener slot holds one listener; registering again replaces the previous one.
     */
    private OnNewMessageCountListener onNewMessageCountListener;
    private OnNewMessageInfoListener onNewMessageInfoListener;
    private Handler mainHandler;

    public interface OnNewMessageCountListener {
        void onNewMessageCount(int count);
    }

    public interface OnNewMessageInfoListener {
        void onNewMessageInfo(MessageInfo messageInfo, int messageCount);
    }

    /**
     * Changes the JVM-wide default time zone and locale, affecting every later date and number
     * format in the process.
     */
    public static void setDefTimeZoneAndLocale() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.CHINA);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate and the rest, so all later date formatting uses these
        // defaults.
        setDefTimeZoneAndLocale();
        super.onCreate();
        // xUtils must be initialised before any x.http() request, such as the location upload.
        x.Ext.init(this);
        mainHandler = new Handler(Looper.getMainLooper());

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String token) {
                if (isSuccess) {
                    // On failure the token keeps its previous value, empty at first.
                    deviceToken = token;
                }
            }
        });
        mPushAgent.setOnMessageListener(new PushAgent.OnMessageListener() {
            @Override
            public void onMessage(final String msg) {
                // Moves handling to the main thread, where listeners and notification code can
                // touch the UI, whatever thread the push callback uses.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dealWithMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * A push message is a JSON object: the MessageInfo fields (PushType, TrueName, Time, PointName,
     * PostName, WorkTime, Number) and "Count", the number of events now waiting (the home badge).
     */
    private void dealWithMessage(String msg) {
        try {
            // A missing Count reads as 0. Text that is not a JSON object throws JSONException,
            // which is logged, and the message is dropped.
            int count = new JSONObject(msg).optInt("Count", 0);
            MessageInfo messageInfo = new Gson().fromJson(msg, MessageInfo.class);
            if (onNewMessageCountListener != null) {
                onNewMessageCountListener.onNewMessageCount(count);
            }
            // Three cases. With the flag on, the message becomes a notification. With the flag off
            // but no listener, it is also a notification. Otherwise the listener receives it
            // together with the count.
            if (isNotification || onNewMessageInfoListener == null) {
                showNotification(messageInfo);
            } else {
                onNewMessageInfoListener.onNewMessageInfo(messageInfo, count);
            }
        } catch (JSONException e) {
            LogUtil.e("dealWithMessage", e);
        }
    }

    private void showNotification(MessageInfo messageInfo) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android 8.0; creating one again with an existing id does
            // not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "事件提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification;
        // FLAG_IMMUTABLE keeps it from being altered.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the current time in milliseconds cut to an int, so each message posts its own
        // notification instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(AppUtil.getMessageText(messageInfo.getPushType()) + "提醒")
                .setContentText(messageInfo.getTrueName() + " " + messageInfo.getPointName() + " "
                        + messageInfo.getPostName() + " " + messageInfo.getWorkTime())
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }

    /** Forgets the logged-in user, in memory and in the store. */
    public void removeUser() {
        user = null;
        new AppConFileUtil(this).clearUserInfo();
    }

    public void registerNewMessageCountListener(OnNewMessageCountListener listener) {
        onNewMessageCountListener = listener;
    }

    public void removeNewMessageCountListener() {
        onNewMessageCountListener = null;
    }

    public void registerNewMessageListener(OnNewMessageInfoListener listener) {
        onNewMessageInfoListener = listener;
        isNotification = false;
    }

    public void removeNewMessageListener() {
        onNewMessageInfoListener = null;
        isNotification = true;
    }
}
