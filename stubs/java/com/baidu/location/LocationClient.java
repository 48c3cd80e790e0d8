/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), which no registry here
 * serves. The device's position is the system property "ydkq.location", written
 * "longitude,latitude,address,describe" (e.g. "113.3245,23.1371,广州市天河区,天河城附近"). Once started
 * it reads the property on the main thread at once and then every SCAN_SPAN ms, and reports a fix
 * to the listener each time the property is set; unset means no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "ydkq.location";
    private static final long SCAN_SPAN = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            String value = System.getProperty(LOCATION_PROPERTY);
            if (value != null && listener != null) {
                String[] parts = value.split(",", 4);
                listener.onReceiveLocation(new BDLocation(Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()),
                        parts.length > 2 ? parts[2] : "", parts.length > 3 ? parts[3] : ""));
            }
            handler.postDelayed(this, SCAN_SPAN);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    public void stop() {
        handler.removeCallbacks(scan);
    }
}
