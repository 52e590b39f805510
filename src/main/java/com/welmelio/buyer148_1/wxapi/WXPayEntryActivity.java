/*
 * Forwards answers exactly as its parent does, changing only the action that answerAction returns.
 */
package com.welmelio.buyer148_1.wxapi;

/**
 * 微信支付结果回调，转发给MainAct；接收与转发的方式与WXEntryActivity相同，只是广播不同
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	protected String answerAction() {
		return "wxpay_data_to_activity";
	}
}
