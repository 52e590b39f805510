/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here and needs native libraries
 * and the Baidu map app: only the members the app calls. It hands a walking route to the map app as a
 * baidumap:// view intent.
 */
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    /** Opens the map app's walking route; throws when the SDK is not initialised or no app takes it. */
    public static boolean openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + point(option.start)
                + "&destination=" + point(option.end) + "&mode=walking");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }
}
