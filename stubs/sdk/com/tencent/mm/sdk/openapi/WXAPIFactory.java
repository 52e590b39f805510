/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members the app
 * calls. It plays the WeChat app as a user who backs out answers: unpaid and not signed in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    /** Extras of the answer the WeChat app hands to the calling app's entry activity. */
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_AUTH_CODE = "wx_auth_code";
    /** What WeChat answers when the user backs out of paying or signing in. */
    private static final int ERR_USER_CANCEL = -2;

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return id != null && id.length() > 0;
            }

            public boolean sendReq(BaseReq req) {
                String entry;
                if (req instanceof PayReq) {
                    entry = ".wxapi.WXPayEntryActivity";
                } else if (req instanceof SendAuth.Req) {
                    entry = ".wxapi.WXEntryActivity";
                } else {
                    return false;
                }
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
                answer.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                String entry = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (entry.endsWith(".wxapi.WXEntryActivity")) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
