/*
 * Builds the SDK API with the app id saved under "wechatAppId" and lets handleIntent deliver the
 * answer to onResp. onResp sends a broadcast restricted to this package, carrying errCode as a
 * string and, for login answers, the auth code, then finishes. Subclasses change only the action,
 * through answerAction.
 */
package com.welmelio.buyer148_1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welmelio.buyer148_1.util.SettingUtils;

/**
 * 微信登录授权结果回调，转发给MainAct
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = new SettingUtils(this).readSetting("wechatAppId", "");
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}

	/** The broadcast that carries this entry's answer to MainAct. */
	protected String answerAction() {
		return "wx_login_data_to_activity";
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(answerAction());
		intent.putExtra("errCode", String.valueOf(resp.errCode));
		// Only login answers add "code"; other answers send errCode alone.
		if (resp instanceof SendAuth.Resp) {
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		}
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
