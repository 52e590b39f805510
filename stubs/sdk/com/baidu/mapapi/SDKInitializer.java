/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here and needs native libraries
 * and the Baidu map app: only the members the app calls. It hands a walking route to the map app as a
 * baidumap:// view intent.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The route planner works only after initialize, as the SDK's does. */
    public static boolean isInitialized() {
        return appContext != null;
    }
}
