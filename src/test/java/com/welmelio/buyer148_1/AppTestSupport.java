package com.welmelio.buyer148_1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.WebViewWithProgress;
import com.welmelio.buyer148_1.util.AppDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the tests share: starting the shop shell, its WebView, AppDialog's dialog, waiting for the main thread. */
public final class AppTestSupport {
    public static final String HOME = "https://www.shop.example/app/buyer/index.jhtml?fromAppId=148";

    private AppTestSupport() {}

    public static MainAct startMain() {
        AppDialog.aDialog = null; // a test is a new app process: no dialog left from an earlier one
        return Robolectric.buildActivity(MainAct.class).setup().get();
    }

    public static WebViewWithProgress shell(Activity main) {
        return (WebViewWithProgress) main.findViewById(R.id.detail_webview);
    }

    public static WebView webView(Activity main) {
        return shell(main).getWebView();
    }

    public static String lastUrl(Activity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    /** Runs the main thread's queue until the condition holds, as background work posts to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog AppDialog shows last, or null when none shows. */
    public static AlertDialog appDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    public static void click(AlertDialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
