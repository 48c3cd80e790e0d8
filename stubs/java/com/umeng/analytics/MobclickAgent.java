/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The served SDK fails bytecode
 * verification under Robolectric and would report to Umeng's servers; analytics is a service that is
 * not rebuilt here, so these calls record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
