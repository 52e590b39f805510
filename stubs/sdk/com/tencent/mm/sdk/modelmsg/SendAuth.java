/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members the app
 * calls. It plays the WeChat app as a user who backs out answers: unpaid and not signed in.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {}

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
