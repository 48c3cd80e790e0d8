/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), which no registry here
 * serves: one position fix.
 */
package com.baidu.location;

public class BDLocation {

    private final double longitude;
    private final double latitude;
    private final String addrStr;
    private final String locationDescribe;

    /**
     * Values are set only here; the library's class also offers setters.
     */
    public BDLocation(double longitude, double latitude, String addrStr, String locationDescribe) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.addrStr = addrStr;
        this.locationDescribe = locationDescribe;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
