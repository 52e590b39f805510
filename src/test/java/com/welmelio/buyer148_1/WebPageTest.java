/*
 * Robolectric tests of MainAct's web page shell that call the WebChromeClient and WebViewClient
 * the app set on its WebView directly, as a page load would, and check what the app does in reply.
 * They cover the header progress bar and title, the loading dialog, link handling and added URL
 * parameters, the offline error page, the header back button, file upload, geolocation and QR
 * scanning. In the scan tests a CaptureActivity result is passed back to MainAct and reaches the
 * page as a javascript: URL.
 */
package com.welmelio.buyer148_1;

import static com.welmelio.buyer148_1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmelio.buyer148_1.ui.CaptureActivity;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.WebViewWithProgress;
import com.welmelio.buyer148_1.ui.ext.AppWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity and its own
     * web view callbacks.
     */
    private final MainAct main = startMain();
    private final WebView web = webView(main);
    private final WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    @Test
    public void progressFollowsPageAndTitleFillsHeader() {
        View bar = shell(main).getProgressBar();
        chrome.onProgressChanged(web, 40);
        assertEquals(40, shell(main).getProgressBar().getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 the header bar turns INVISIBLE rather than GONE.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        chrome.onReceivedTitle(web, "商品详情");
        assertEquals("商品详情", shell(main).getTitleTv().getText().toString());

        // A second view built with progressStyle Circle checks the circle bar, which at 100 goes
        // GONE rather than INVISIBLE.
        WebViewWithProgress circle = new WebViewWithProgress(main,
                Robolectric.buildAttributeSet().addAttribute(R.attr.progressStyle, "Circle").build());
        WebChromeClient circleChrome = new AppWebChromeClient(main, circle);
        circleChrome.onProgressChanged(circle.getWebView(), 30);
        assertEquals(View.VISIBLE, circle.getProgressBar_circle().getVisibility());
        circleChrome.onProgressChanged(circle.getWebView(), 100);
        assertEquals(View.GONE, circle.getProgressBar_circle().getVisibility());
    }

    @Test
    public void loadingDialogShowsForHomeAndClientInitPagesOnly() {
        client.onPageStarted(web, HOME, null);
        // The latest dialog after the home page starts is the loading dialog; the same instance is
        // then checked across the following loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中…", ((TextView) loading.findViewById(R.id.loading)).getText().toString());
        client.onPageFinished(web, HOME);
        assertFalse(loading.isShowing());
        // A goods page leaves it closed, while a page whose URL carries clientInitURL=Y shows it
        // again.
        client.onPageStarted(web, "http://www.shop.example/goods/1.jhtml", null);
        assertFalse(loading.isShowing());
        client.onPageStarted(web, "http://www.shop.example/wx/x.jhtml?clientInitURL=Y", null);
        assertTrue(loading.isShowing());
    }

    @Test
    public void linksDialOrLoadWithAppParameters() {
        // tel: links return true and become a VIEW intent, so the web view stays on HOME.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(HOME, lastUrl(main));

        client.shouldOverrideUrlLoading(web, "http://www.shop.example/wx/auth/wechat/index.jhtml?r=1");
        // The query already opens with ?r=1, so fromApp=Y is appended with &.
        assertEquals("http://www.shop.example/wx/auth/wechat/index.jhtml?r=1&fromApp=Y", lastUrl(main));
        client.shouldOverrideUrlLoading(web, "http://www.shop.example/wx/auth/login.jhtml?r=1");
        assertEquals("http://www.shop.example/wx/auth/login.jhtml?r=1&fromWechatAuth=Y&fromAppId=148", lastUrl(main));
        // When both parameters are already present, even with other values (N and 7), the URL is
        // loaded unchanged.
        client.shouldOverrideUrlLoading(web, "http://www.shop.example/wx/auth/login.jhtml?fromWechatAuth=N&fromAppId=7");
        assertEquals("http://www.shop.example/wx/auth/login.jhtml?fromWechatAuth=N&fromAppId=7", lastUrl(main));

        // Ending the previous load first hides the bar; an ordinary link is then overridden,
        // loaded by the app, and starts the bar visible at 5.
        chrome.onProgressChanged(web, 100);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.shop.example/goods/2.jhtml"));
        assertEquals("http://www.shop.example/goods/2.jhtml", lastUrl(main));
        assertEquals(View.VISIBLE, shell(main).getProgressBar().getVisibility());
        assertEquals(5, shell(main).getProgressBar().getProgress());
    }

    @Test
    public void offlineShowsErrorPageAndConfirmReloads() {
        String failing = "http://www.shop.example/goods/3.jhtml";
        // A host lookup failure loads the bundled error page and asks to reload; confirming loads
        // the failing URL again, not the error page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", failing);
        assertEquals("file:///android_asset/error/error.html", lastUrl(main));
        assertEquals("连接网络失败，是否重新加载？", text(appDialog(), R.id.dialogWindowMessageContent));
        click(appDialog(), R.id.dialogWindowLeftBtn);
        assertEquals(failing, lastUrl(main));
    }

    @Test
    public void headerBackGoesBackOrAsksToExit() {
        shadowOf(web).setCanGoBack(true);
        shell(main).findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(appDialog());
        // Without history the goBack count stays at 1 and the exit confirmation appears instead.
        shadowOf(web).setCanGoBack(false);
        shell(main).findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("确认退出", text(appDialog(), R.id.dialogWindowTitle));
    }

    private Uri[] chooseFile(int resultCode, Intent data) {
        // Starts as Uri.EMPTY so a null passed to the callback can be told apart from a callback
        // that never ran.
        final Uri[][] given = {{Uri.EMPTY}};
        assertTrue(chrome.onShowFileChooser(web, uris -> given[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser uses request code 1 and wraps the image pick intent as its EXTRA_INTENT.
        assertEquals(1, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(chooser.intent, resultCode, data);
        return given[0];
    }

    @Test
    public void fileUploadGivesPickedFileOrNull() {
        Uri picked = Uri.parse("content://media/external/images/1");
        assertEquals(Arrays.asList(picked), Arrays.asList(chooseFile(Activity.RESULT_OK, new Intent().setData(picked))));
        // A cancelled pick with no data gives the page null rather than an empty array.
        assertNull(chooseFile(Activity.RESULT_CANCELED, null));
    }

    @Test
    public void geolocationPromptIsGranted() {
        final Object[] answer = new Object[3];
        chrome.onGeolocationPermissionsShowPrompt("http://www.shop.example",
                (origin, allow, retain) -> { answer[0] = origin; answer[1] = allow; answer[2] = retain; });
        assertEquals(Arrays.asList("http://www.shop.example", true, false), Arrays.asList(answer));
    }

    /** The page asks to scan; the camera sees a QR code holding text, or the user backs out. */
    private void scan(String text) throws Exception {
        main.scan("cb");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Scanning uses request code 0, unlike the file chooser's 1.
        assertEquals(0, started.requestCode);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        // The preview camera is read from the activity's camera field so the test can feed it
        // frames.
        Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
        if (text == null) {
            capture.get().onBackPressed();
        } else {
            int w = 640, h = 480;
            // A 640x480 YUV 4:2:0 preview frame: 307200 luma bytes followed by 153600 chroma
            // bytes, 460800 in all, filled light grey (200).
            byte[] frame = new byte[w * h * 3 / 2];
            Arrays.fill(frame, (byte) 200);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Writes the 300x300 code into the luma plane, centred: x offset (640-300)/2 =
                    // 170, y offset (480-300)/2 = 90, and row y+90 starts at (y+90)*640; dark
                    // modules are 20.
                    frame[(y + 90) * w + x + 170] = (byte) (code.get(x, y) ? 20 : 200);
                }
            }
            // An all-zero frame holds no code, so the activity must stay open until a decodable
            // frame arrives.
            shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
            assertFalse(capture.get().isFinishing());
            shadowOf(camera).invokePreviewCallback(frame);
        }
        // Both a decode and backing out finish the capture activity, whose result is then passed
        // to MainAct.
        assertTrue(capture.get().isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(capture.get()).getResultCode(),
                shadowOf(capture.get()).getResultIntent());
    }

    @Test
    public void scanHandsDecodedEscapedTextToPageCallback() throws Exception {
        scan("SHOP-1001");
        assertEquals("javascript:cb(\"SHOP-1001\");", lastUrl(main));
        scan("a\"b/c");
        // The text a"b/c reaches cb with its quote written as \" and its slash as \/ inside the
        // quoted argument.
        assertEquals("javascript:cb(\"a\\\"b\\/c\");", lastUrl(main));
        // Loading HOME first means a scan the user backs out of must leave the page URL as it was,
        // with no javascript call.
        web.loadUrl(HOME);
        scan(null);
        assertEquals(HOME, lastUrl(main));
    }
}
