/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which is not served here, and for its server: only the
 * members the app calls. The client id is made here once per install; a message from the push server is an
 * intent to the app's GTIntentService carrying EXTRA_PAYLOAD.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
        initialized = true;
    }

    /** Records the app's intent service and hands it the client id, as the SDK does once registered. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
        context.startService(intent);
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).commit();
        }
        return cid;
    }

    public boolean bindAlias(Context context, String alias) {
        return initialized && alias != null && alias.length() > 0;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeff) {
        return initialized && alias != null && alias.length() > 0;
    }
}
