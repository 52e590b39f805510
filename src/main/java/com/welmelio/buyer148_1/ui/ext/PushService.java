/*
 * A started service that refuses binding, since onBind returns null, and adds no behavior of its
 * own.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK运行所在的服务
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
