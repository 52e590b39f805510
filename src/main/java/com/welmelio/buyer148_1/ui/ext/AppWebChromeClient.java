/*
 * Connects WebView events to the WebViewWithProgress wrapper and the hosting activity. Load
 * progress drives either the horizontal bar or the circular spinner, chosen by the wrapper's
 * style, and page titles go to its title view. File-chooser requests go to MainAct's upload flow,
 * and the single Uri that flow returns is wrapped into the array the WebView expects. Geolocation
 * prompts are granted without asking the user.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.WebViewWithProgress;

public class AppWebChromeClient extends WebChromeClient {
    private Context context;
    private WebViewWithProgress webViewWithProgress;

    public AppWebChromeClient(Context context, WebViewWithProgress webViewWithProgress) {
        this.context = context;
        this.webViewWithProgress = webViewWithProgress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The style is compared by ordinal, since the wrapper returns it as a number rather than
        // the enum.
        if (webViewWithProgress.getmProgressStyle() == WebViewWithProgress.ProgressStyle.Horizontal.ordinal()) {
            webViewWithProgress.getProgressBar().setProgress(newProgress);
            // 加载完成后隐藏进度条
            webViewWithProgress.getProgressBar().setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
        } else {
            webViewWithProgress.getProgressBar_circle().setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webViewWithProgress.getTitleTv().setText(title);
    }

    /**
     * Casts the context to MainAct, so any other context throws ClassCastException. Returning true
     * claims the request, and the WebView then waits for filePathCallback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((MainAct) context).startUploadFile(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A null Uri is passed on as null, not as an empty array.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        });
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Access is allowed without retaining the decision (retain false), so the prompt callback
        // runs again for later requests.
        callback.invoke(origin, true, false);
    }
}
