/*
 * Robolectric tests of MainAct's bridge methods for payment, login and route navigation. Each test
 * calls the bridge method directly and takes the activity MainAct started. It then replays the
 * SDK's answer through the entry activity and checks the javascript: URL that MainAct loads into
 * its WebView. This covers the chain request → entry activity → broadcast → page callback,
 * including how the callback argument is quoted.
 */
package com.welmelio.buyer148_1;

import static com.welmelio.buyer148_1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.util.SettingUtils;
import com.welmelio.buyer148_1.wxapi.WXEntryActivity;
import com.welmelio.buyer148_1.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Payment JSON template; %s inserts an optional field just before the closing brace, and the
     * tests add extData through it or strip sign.
     */
    private static final String PAY = "{\"appid\":\"wx5f\",\"partnerid\":\"1230\",\"prepayid\":\"wx20\",\"noncestr\":\"n1\","
            + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380\",\"callback\":\"payDone\"%s}";
    /**
     * Each test starts a fresh MainAct; startMain also clears any AppDialog left over from an
     * earlier test.
     */
    private final MainAct main = startMain();

    /** The WeChat app's answer reaches the entry activity, which the system starts; its broadcast reaches MainAct. */
    private void answer(Intent toEntry, Class<? extends Activity> entry) {
        // The intent must target the expected entry class. That entry must be finishing after
        // setup, so its broadcast has already been sent.
        assertEquals(entry.getName(), toEntry.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(entry, toEntry).setup().get().isFinishing());
        List<Intent> sent = shadowOf(main).getBroadcastIntents();
        assertEquals(main.getPackageName(), sent.get(sent.size() - 1).getPackage()); // no other app hears the answer
        // Runs the main queue so MainAct's receiver handles the broadcast before the caller checks
        // the page URL.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatPayAnswersPageCallback() {
        // First round: the intent MainAct started is replayed unchanged, and the callback must
        // receive "-2".
        main.requestWechatPay(String.format(PAY, ",\"extData\":\"order-9\""));
        // requestWechatPay must save the JSON's appid here, because WXEntryActivity reads it back
        // under this key.
        assertEquals("wx5f", new SettingUtils(main).readSetting("wechatAppId", ""));
        answer(shadowOf(main).getNextStartedActivity(), WXPayEntryActivity.class);
        assertEquals("javascript:payDone(\"-2\");", lastUrl(main));

        // Second round: a fresh intent carrying error code 0 must reach the callback as "0".
        main.requestWechatPay(String.format(PAY, ""));
        shadowOf(main).getNextStartedActivity();
        answer(new Intent(main, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0), WXPayEntryActivity.class);
        assertEquals("javascript:payDone(\"0\");", lastUrl(main));

        // Without sign, no activity may start and no callback runs, so the last URL is still the
        // one from the second round.
        main.requestWechatPay(String.format(PAY, "").replace("\"sign\":\"C380\",", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("javascript:payDone(\"0\");", lastUrl(main));
    }

    @Test
    public void wechatLoginAnswersCodeToPageCallback() {
        // Login answers reach the callback as JSON escaped inside a JS string literal; with no
        // auth code, only errCode appears.
        main.requestWechatLogin("wx5f", "loginDone");
        answer(shadowOf(main).getNextStartedActivity(), WXEntryActivity.class);
        assertEquals("javascript:loginDone(\"{\\\"errCode\\\":\\\"-2\\\"}\");", lastUrl(main));

        main.requestWechatLogin("wx5f", "loginDone");
        shadowOf(main).getNextStartedActivity();
        // With an auth code, the JSON gains a code field after errCode.
        answer(new Intent(main, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)
                .putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "081a"), WXEntryActivity.class);
        assertEquals("javascript:loginDone(\"{\\\"errCode\\\":\\\"0\\\",\\\"code\\\":\\\"081a\\\"}\");", lastUrl(main));
    }

    @Test
    public void navigationOpensWalkingRouteBetweenThePoints() {
        // Arguments are longitude then latitude for start and end, and the URI lists latitude
        // first: 116.404, 39.915 becomes origin 39.915,116.404. The destination 31.230 comes back
        // as 31.23, so the values are reformatted as numbers, not copied as text.
        main.navigation("116.404", "39.915", "121.473", "31.230");
        Uri route = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("39.915,116.404", route.getQueryParameter("origin"));
        assertEquals("31.23,121.473", route.getQueryParameter("destination"));
        assertEquals("walking", route.getQueryParameter("mode"));
        // A second pair checks the same latitude-first order with different coordinates.
        main.navigation("113.264", "23.129", "114.057", "22.543");
        route = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("23.129,113.264", route.getQueryParameter("origin"));
        assertEquals("22.543,114.057", route.getQueryParameter("destination"));
    }
}
