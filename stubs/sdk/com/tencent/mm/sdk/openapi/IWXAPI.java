/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members the app
 * calls. It plays the WeChat app as a user who backs out answers: unpaid and not signed in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
