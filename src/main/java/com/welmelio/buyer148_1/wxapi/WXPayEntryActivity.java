package com.welmelio.buyer148_1.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果回调，转发给MainAct；接收回调的方式与WXEntryActivity相同
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("wxpay_data_to_activity");
		intent.putExtra("errCode", String.valueOf(resp.errCode));
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
