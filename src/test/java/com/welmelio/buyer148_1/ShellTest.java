/*
 * Robolectric tests of the app shell: the launcher's guide pages, MainAct's home page and WebView
 * setup, the back key's exit dialog, and the more-operations menu. Gestures are sent as raw touch
 * events, and the current guide page is read from which of four indicator images uses the focused
 * drawable. Menu choices are replayed by building MoreOperationActivity from the intent MainAct
 * started for a result, clicking a button and handing the result code back to MainAct.
 */
package com.welmelio.buyer148_1;

import static com.welmelio.buyer148_1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.MoreOperationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static void swipe(Activity guide, boolean toNext) {
        View pages = guide.findViewById(R.id.view_slidepage_main);
        // Crosses the middle 60% of the pager: forward from 80% to 20% of its width, back from 20%
        // to 80%. On a 1080-pixel pager, forward runs 864 → 216.
        float w = pages.getWidth(), from = toNext ? w * 0.8f : w * 0.2f, to = toNext ? w * 0.2f : w * 0.8f;
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        // A single MOVE at the midpoint sits between DOWN and UP, all within 100 ms.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static int focusedTip(Activity guide) {
        int[] tips = {R.id.view_slidepage_tip0, R.id.view_slidepage_tip1, R.id.view_slidepage_tip2, R.id.view_slidepage_tip3};
        // -1 means no indicator is focused; finding a second focused indicator fails the test.
        int focused = -1;
        for (int i = 0; i < tips.length; i++) {
            ImageView tip = (ImageView) guide.findViewById(tips[i]);
            // Identifies focus by the resource the indicator's drawable was created from.
            if (shadowOf(tip.getDrawable()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
                assertEquals(-1, focused);
                focused = i;
            }
        }
        return focused;
    }

    @Test
    public void launcherGuideSwipesOnePageAtATimeThenOpensShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = Robolectric.buildActivity(cls, launch).setup().get();
        // The pager must be laid out, or every swipe coordinate computed from its width would be
        // zero.
        assertTrue(guide.findViewById(R.id.view_slidepage_main).getWidth() > 0);

        swipe(guide, true);
        assertEquals(1, focusedTip(guide));
        // Swiping back from page 0 stays on page 0.
        swipe(guide, false);
        assertEquals(0, focusedTip(guide));
        swipe(guide, false);
        assertEquals(0, focusedTip(guide));
        // From page 0, three forward swipes visit pages 1 to 3 without starting any activity.
        for (int page = 1; page <= 3; page++) {
            swipe(guide, true);
            assertEquals(page, focusedTip(guide));
        }
        assertNull(shadowOf(guide).peekNextStartedActivity());
        // A forward swipe from the last page clears every indicator, starts MainAct and finishes
        // the guide.
        swipe(guide, true);
        assertEquals(-1, focusedTip(guide));
        assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void shopHomeLoadsWithBridgeAndUserAgent() {
        MainAct main = startMain();
        WebView web = webView(main);
        assertEquals(HOME, lastUrl(main));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" welmelioBrigdeForAndroid/1.0.0"));
        // MainAct itself is the JavaScript interface, so its public bridge methods are what the
        // page can call.
        assertSame(main, shadowOf(web).getJavascriptInterface("welmelioAppBrigde"));
    }

    @Test
    public void backKeyWithoutHistoryAsksToExitAndCancelStays() {
        MainAct main = startMain();
        // With no history, back opens the confirm dialog; its right button cancels, closing the
        // dialog while MainAct stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = appDialog();
        assertEquals("确认退出", text(dialog, R.id.dialogWindowTitle));
        assertEquals("确定", text(dialog, R.id.dialogWindowLeftBtn));
        assertEquals("取消", text(dialog, R.id.dialogWindowRightBtn));
        assertEquals(View.VISIBLE, dialog.getWindow().findViewById(R.id.dialogWindowRightBtn).getVisibility());
        click(dialog, R.id.dialogWindowRightBtn);
        assertNull(appDialog());
        assertFalse(main.isFinishing());
    }

    private static MoreOperationActivity openMore(MainAct main) {
        // The more button starts MoreOperationActivity for a result, and the helper builds it from
        // that intent as the system would.
        shell(main).findViewById(R.id.more_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MoreOperationActivity.class.getName(), started.intent.getComponent().getClassName());
        MoreOperationActivity more = Robolectric.buildActivity(MoreOperationActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_operation_layout).getVisibility());
        return more;
    }

    private static void choose(MainAct main, int button) {
        MoreOperationActivity more = openMore(main);
        more.findViewById(button).performClick();
        assertTrue(more.isFinishing());
        // Hands the menu's result code back to MainAct without a data intent.
        shadowOf(main).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), null);
    }

    @Test
    public void moreMenuClosesReturnsHomeRefreshesAndAsksToExit() {
        MainAct main = startMain();
        WebView web = webView(main);
        // A page other than home is loaded first, so closing the menu can show that the page is
        // kept and return-home can show a change.
        web.loadUrl("http://www.shop.example/goods/1.jhtml");

        choose(main, R.id.colseBtn);
        assertEquals("http://www.shop.example/goods/1.jhtml", lastUrl(main));
        choose(main, R.id.returnHomeBtn);
        assertEquals(HOME, lastUrl(main));
        choose(main, R.id.refreshBtn);
        // Refresh reloads the current page once rather than loading a URL.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        MoreOperationActivity more = openMore(main);
        // Exit is not passed back as a result; once the main queue runs, an AppDialog asks for
        // confirmation.
        more.findViewById(R.id.exitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定需要退出吗？", text(appDialog(), R.id.dialogWindowMessageContent));
    }
}
