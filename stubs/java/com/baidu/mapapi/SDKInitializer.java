/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), which no registry here serves.
 * The app shows no map, so initialising is a no-op.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
