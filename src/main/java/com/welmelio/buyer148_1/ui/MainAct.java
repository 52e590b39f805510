package com.welmelio.buyer148_1.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.ui.ext.AppWebChromeClient;
import com.welmelio.buyer148_1.ui.ext.AppWebViewClient;
import com.welmelio.buyer148_1.ui.ext.PushIntentService;
import com.welmelio.buyer148_1.ui.ext.PushService;
import com.welmelio.buyer148_1.ui.ext.UpdateApp;
import com.welmelio.buyer148_1.ui.ext.UpdateManager;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.AppDialogWrap;
import com.welmelio.buyer148_1.util.AppUtil;
import com.welmelio.buyer148_1.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class MainAct extends Activity{
	private WebView webView;
	private String javascriptCallback;
	private PushDataReceiver pushDataReceiver;
	private ValueCallback<Uri> mUploadMessage;
	private IWXAPI api;
	
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_main);
		
		PushManager.getInstance().initialize(this.getApplicationContext(),PushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),PushIntentService.class);
		
		SDKInitializer.initialize(getApplicationContext());// Baidu MAP SDK API initialize;
		
		//Init webview content;
		WebViewWithProgress mWebViewWithProgress = this.findViewById(R.id.detail_webview);
		webView = mWebViewWithProgress.getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new AppWebViewClient(this, mWebViewWithProgress));
		webView.setWebChromeClient(new AppWebChromeClient(this, mWebViewWithProgress));
		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);     
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dir);
		
		String ua = webView.getSettings().getUserAgentString();
		ua = ua + " welmelioBrigdeForAndroid/1.0.0";
		webView.getSettings().setUserAgentString(ua);
		webView.addJavascriptInterface(this, "welmelioAppBrigde");
		
		
		String appId = super.getString(R.string.app_id);
		if(AppUtil.isNumeric(appId)){
			webView.loadUrl("https://www.shop.example/app/buyer/index.jhtml?fromAppId="+appId);
			new UpdateApp(this).execute();
		}else {
			webView.loadUrl("https://www.shop.example/app/buyer/index.jhtml?fromAppId=");
			new UpdateManager(this).execute();
		}
		
		processPushData(this.getIntent());
		
		pushDataReceiver = new PushDataReceiver();
		IntentFilter intentFilter = new IntentFilter("push_data_to_activity");
		intentFilter.addAction("wxpay_data_to_activity");
		intentFilter.addAction("wx_login_data_to_activity");
		registerReceiver(pushDataReceiver, intentFilter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Action result process;
		if(resultCode == 1){ //Return home;
			String appId = super.getString(R.string.app_id);
			webView.loadUrl("https://www.shop.example/app/buyer/index.jhtml?fromAppId="+appId);
		}else if(resultCode == 2) {
			webView.reload();
		}else if(resultCode == 3) { //Scan;
			if(javascriptCallback != null){
				String result = intent.getStringExtra("data");
				webView.loadUrl("javascript:" +javascriptCallback+ "(\"" +formatString(result)+ "\");");
				javascriptCallback = null;
			}
		}
		
		//File uploads;
		if(requestCode == 1){
			if (null == mUploadMessage) 
    			return;
		    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
		    mUploadMessage.onReceiveValue(result);
		    mUploadMessage = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		processPushData(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Handles getui message;
	 * @param intent
	 */
	private void processPushData(Intent intent){
		String data = intent.getStringExtra("pushData");
		if(!AppUtil.isEmpty(data)){
			try {
				JSONObject json = new JSONObject(data);
				final String id = json.getString("id");
				
				AppDialogWrap wrap = new AppDialogWrap() {
					@Override
					public void confirm() {
						webView.loadUrl("https://www.shop.example/app/push/msg/detail.jhtml?pushId="+id);
					}
					
					@Override
					public void cancel() {
					}
				};
				wrap.setMessage("您收到一条新消息，是否现在查看？");
				AppDialog.confirm(this, wrap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles javascript string;
	 * @param s
	 * @return
	 */
	private String formatString(String s){
		if(s==null) return "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<s.length();i++){
            char ch = s.charAt(i);
            switch(ch){
            case '"': 
                sb.append("\\\""); 
                break;
            case '\\': 
                sb.append("\\\\"); 
                break;
            case '\b': 
                sb.append("\\b"); 
                break;
            case '\f': 
                sb.append("\\f"); 
                break;
            case '\n': 
                sb.append("\\n"); 
                break;
            case '\r': 
                sb.append("\\r"); 
                break;
            case '\t': 
                sb.append("\\t"); 
                break;
            case '/': 
                sb.append("\\/"); 
                break;
            default:
                if(ch>='\u0000' && ch<='\u001F'){
                    String ss = Integer.toHexString(ch);
                    sb.append("\\u");
                    for(int k=0;k<4-ss.length();k++){
                        sb.append('0');
                    }
                    sb.append(ss.toUpperCase());
                }
                else{
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
	}
	
	//Javascript interfaces;
	@JavascriptInterface
	public void scan(String callback){
		this.javascriptCallback = callback;
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@JavascriptInterface
	public void requestWechatPay(final String data){
		super.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject json = new JSONObject(data);
					String appId = json.getString("appid");
					javascriptCallback = json.getString("callback");
					
					if(api == null){
						api = WXAPIFactory.createWXAPI(MainAct.this, appId);
						api.registerApp(appId);
					}
					
					PayReq req = new PayReq();
					req.appId = appId;
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					if(json.has("extData")) {
						req.extData = json.getString("extData"); 
					}
					
					api.sendReq(req);
					
					SettingUtils setting = new SettingUtils(MainAct.this);
					setting.saveSetting("wechatAppId", appId);
				} catch (Exception e) {}
			}
		});
	}
	
	@JavascriptInterface
	public void requestWechatLogin(final String appId, final String callback){
		super.runOnUiThread(new Runnable() {
			public void run() {
				try {
					javascriptCallback = callback;
					
					if(api == null){
						api = WXAPIFactory.createWXAPI(MainAct.this, appId);
						api.registerApp(appId);
					}

					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					api.sendReq(req);
					
					SettingUtils setting = new SettingUtils(MainAct.this);
					setting.saveSetting("wechatAppId", appId);
				} catch (Exception e) {}
			}
		});
	}
	
	@JavascriptInterface
	public void getGetuiClientId(final String callback){
		super.runOnUiThread(new Runnable() {
			public void run() {
				String cid = new SettingUtils(MainAct.this).readSetting("getui_client_id","").toString();
				if(AppUtil.isEmpty(cid)){
					cid = PushManager.getInstance().getClientid(MainAct.this);
				}
				webView.loadUrl("javascript:" +callback+ "(\"" +formatString(String.valueOf(cid))+ "\");");
			}
		});
	}
	
	@JavascriptInterface
	public void navigation(String mLon1, String mLat1, String mLon2, String mLat2){
		LatLng pt_start = new LatLng(Double.parseDouble(mLat1), Double.parseDouble(mLon1));
		LatLng pt_end = new LatLng(Double.parseDouble(mLat2), Double.parseDouble(mLon2));
		
		RouteParaOption para = new RouteParaOption().startPoint(pt_start).endPoint(pt_end);
		try {
			BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void bindAlias(final String alias, final String callback){
		super.runOnUiThread(new Runnable() {
			public void run() {
				boolean success = PushManager.getInstance().bindAlias(MainAct.this, alias);
				if(callback != null)
					webView.loadUrl("javascript:" +callback+ "(\"" +formatString(String.valueOf(alias))+ "\"," +success+ ");");
			}
		});
	}
	
	@JavascriptInterface
	public void unBindAlias(final String alias, final String callback){
		super.runOnUiThread(new Runnable() {
			public void run() {
				boolean success = PushManager.getInstance().unBindAlias(MainAct.this, alias, false);
				if(callback != null)
					webView.loadUrl("javascript:" +callback+ "(\"" +formatString(String.valueOf(alias))+ "\"," +success+ ");");
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}else {
				popupConfirm();
			}
		}
		return false;
	}
	
	private void popupConfirm(){
		AppDialogWrap wrap = new AppDialogWrap() {
			@Override
			public void confirm() {
				Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        MainAct.this.startActivity(intent);
		        android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void cancel() {}
		};
		wrap.setTitle("确认退出");
		wrap.setMessage("确定需要退出吗？");
		AppDialog.confirm(this, wrap);
	}
	
	public class PushDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("push_data_to_activity".equals(intent.getAction())){
				processPushData(intent);
			}else if("wxpay_data_to_activity".equals(intent.getAction())){
				String errCode = intent.getStringExtra("errCode");
				if(javascriptCallback != null){
					webView.loadUrl("javascript:" +javascriptCallback+ "(\"" +formatString(String.valueOf(errCode))+ "\");");
					javascriptCallback = null;
				}
			}else if("wx_login_data_to_activity".equals(intent.getAction())){
				String errCode = intent.getStringExtra("errCode");
				String code = intent.getStringExtra("code");
				if(javascriptCallback != null){
					JSONObject json = new JSONObject();
					try{
						json.put("errCode", errCode);
						json.put("code", code);
					}catch (JSONException e) {}
					webView.loadUrl("javascript:" +javascriptCallback+ "(\"" +formatString(json.toString())+ "\");");
					javascriptCallback = null;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(pushDataReceiver != null){
			unregisterReceiver(pushDataReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Opens file manager and establish data transfer.
	 * @param mUploadMessage
	 */
	public void startUploadFile(ValueCallback<Uri> mUploadMessage) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
		i.addCategory(Intent.CATEGORY_OPENABLE); 
		i.setType("image/*"); 
		startActivityForResult(Intent.createChooser(i, "选择文件"), 1); 
		this.mUploadMessage = mUploadMessage;
	}
}
