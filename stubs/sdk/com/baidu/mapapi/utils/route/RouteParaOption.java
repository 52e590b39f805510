/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here and needs native libraries
 * and the Baidu map app: only the members the app calls. It hands a walking route to the map app as a
 * baidumap:// view intent.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    LatLng start;
    LatLng end;

    public RouteParaOption startPoint(LatLng start) {
        this.start = start;
        return this;
    }

    public RouteParaOption endPoint(LatLng end) {
        this.end = end;
        return this;
    }
}
