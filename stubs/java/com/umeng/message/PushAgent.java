/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent), which no registry here serves. There is no
 * push service: register issues a device token at once, and a run or a test hands the app a
 * message with deliver(msg), which goes to the listener the app set.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

    public interface OnMessageListener {
        void onMessage(String msg);
    }

    private static PushAgent instance;

    private String deviceToken;
    private OnMessageListener onMessageListener;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /** Issues this install's device token and reports it as (true, token). */
    public void register(UTrack.ICallBack callBack) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        callBack.onMessage(true, deviceToken);
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        callBack.onMessage(true, alias);
    }

    public void setOnMessageListener(OnMessageListener listener) {
        onMessageListener = listener;
    }

    /** Hands a push message (its custom text) to the app, from any thread. */
    public void deliver(String msg) {
        if (onMessageListener != null) {
            onMessageListener.onMessage(msg);
        }
    }
}
