/*
 * A WebViewClient that sends every link the WebView follows through its own checks. Pages whose
 * URL matches the store home with an app id, or carries clientInitURL=Y, get a modal loading
 * dialog, and any finished page dismisses it. tel: links go to the system, two auth paths get
 * extra query parameters before loading, and the passed-in view's horizontal bar is shown again
 * when hidden. A host lookup error shows a bundled error page and offers to reload the failed URL.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.ui.WebViewWithProgress;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.AppDialogWrap;

public class AppWebViewClient extends WebViewClient {
    /**
     * Created on the first matching page and reused for later ones.
     */
    private Dialog progressDialog = null;
    private Context context = null;
    private WebViewWithProgress webViewWithProgress;

    public AppWebViewClient(Context context,WebViewWithProgress webViewWithProgress) {
        this.context = context;
        this.webViewWithProgress=webViewWithProgress;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 首页出现加载动画和微信授权登录时出现
        if (url.indexOf("https://www.shop.example/app/buyer/index.jhtml?fromAppId=") > -1 || url.indexOf("clientInitURL=Y") > -1) {
            if (progressDialog == null) {
                progressDialog = new Dialog(context, R.style.MyDialogStyle);
                View view2 = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
                ((TextView) view2.findViewById(R.id.loading)).setText(R.string.lading);
                progressDialog.setContentView(view2);
                // Cancelable, so the back key can close it before the page finishes.
                progressDialog.setCancelable(true);
            }

            progressDialog.show();
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Null until a matching page has started; after that, every finished page dismisses it,
        // whether or not it was shown for that page.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both branches return true, so the WebView never loads a link on its own: tel: URLs go to
        // the system with ACTION_VIEW, and everything else is loaded explicitly below.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            // The added parameters begin with '&', so they join a query already in the URL: a
            // login URL ending in '?a=1' becomes '?a=1&fromWechatAuth=Y&fromAppId=' followed by
            // the app_id string.
            if (url.indexOf("/wx/auth/wechat/index.jhtml") > 0) {
                // 如果是请求微信授权，则增加一个参数，标识是app操作
                url += "&fromApp=Y";
            } else if (url.indexOf("/wx/auth/login.jhtml") > 0) {
                // 如果是用户的授权登录，则判断是否已经加了参数

                if (url.indexOf("fromWechatAuth=") == -1) {
                    // 末尾加上客户端微信授权登录标识
                    url += "&fromWechatAuth=Y";
                }

                // Each parameter is checked separately, so a URL that already has one gets only
                // the other, and a redirect back here does not double them.
                if (url.indexOf("fromAppId=") == -1) {
                    // 添加App标识参数
                    String appId = context.getString(R.string.app_id);
                    url += "&fromAppId=" + appId;
                }
            }

            view.loadUrl(url);
            // Requires the horizontal style, since getProgressBar is null otherwise; an invisible
            // bar is shown again at 5 of 100 so the new load starts with visible progress.
            if(View.INVISIBLE==webViewWithProgress.getProgressBar().getVisibility()){
                // 进度条隐藏时重新显示
                webViewWithProgress.getProgressBar().setVisibility(View.VISIBLE);
                webViewWithProgress.getProgressBar().setProgress(5);
            }
            return true;
        }

        return true;
    }
    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        // Only host lookup failures are handled; other codes leave the WebView as it is. The
        // dialog is shown first and the error page then replaces the failed content behind it, so
        // confirming reloads failingUrl over that page.
        if(errorCode==WebViewClient.ERROR_HOST_LOOKUP){
            AppDialogWrap confirm = new AppDialogWrap() {
                @Override
                public void confirm() {
                    view.loadUrl(failingUrl);// 重新加载
                }
                @Override
                public void cancel() {
                }
            };
            confirm.setTitle("提示");
            confirm.setMessage("连接网络失败，是否重新加载？");
            AppDialog.confirm(context, confirm);
            view.loadUrl("file:///android_asset/error/error.html");
        }
    }
}
