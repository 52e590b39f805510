/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members the app
 * calls. It plays the WeChat app as a user who backs out answers: unpaid and not signed in.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
