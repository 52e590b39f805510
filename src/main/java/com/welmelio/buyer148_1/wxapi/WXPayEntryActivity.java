package com.welmelio.buyer148_1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welmelio.buyer148_1.util.SettingUtils;

/**
 * 微信支付结果回调，转发给MainAct
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = new SettingUtils(this).readSetting("wechatAppId", "");
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("wxpay_data_to_activity");
		intent.putExtra("errCode", String.valueOf(resp.errCode));
		sendBroadcast(intent);
		finish();
	}
}
