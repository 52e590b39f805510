/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here and needs native libraries
 * and the Baidu map app: only the members the app calls. It hands a walking route to the map app as a
 * baidumap:// view intent.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
