/*
 * Drives the app under Robolectric as a user would. start builds the launcher activity from the
 * package's launch intent and prints its visible views. It then fakes up to ten swipes on the
 * whole window, checking before each one whether another activity was started. The first activity
 * found is built, every queued service is created and started, the main looper runs for about five
 * seconds, and the dialogs still showing are printed. main runs this class through JUnitCore and
 * turns the outcome into the exit code.
 */
package com.welmelio.buyer148_1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Robolectric is the app's host here, so this launcher plays the phone's home screen: it
 * starts the activity the manifest marks MAIN/LAUNCHER and prints what each screen shows. As a user, it then
 * swipes until the app opens its next screen, which it starts with the services the app started.
 * Run: mvn -q test-compile exec:exec (README). It is started by main, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Running start as a JUnit test lets the Robolectric runner set up the Android
        // environment; failure traces go to stderr.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The process exits with 0 only if every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Ten swipes is the limit; if no activity has started by then, start returns without
        // opening a next screen or printing dialogs.
        for (int swipe = 1; swipe <= 10; swipe++) {
            // The check runs before each swipe, so an activity started during the launcher's own
            // setup opens without any swipe.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                // Services run after the next activity's setup, so those it started during create
                // and resume are included along with earlier ones.
                runStartedServices(app);
                // The update check answers from a background thread: give it time, then show what it brought.
                for (int i = 0; i < 50; i++) {
                    // 50 rounds of idling plus 100 ms sleeps give background threads about five
                    // seconds to post results.
                    shadowOf(Looper.getMainLooper()).idle();
                    SystemClock.sleep(100);
                }
                printDialogs();
                return;
            }
            System.out.println("-- swipe " + swipe);
            long t = SystemClock.uptimeMillis();
            // The swipe goes from 80% to 20% of the window width at y 300 within 100 ms, for
            // example 864 to 216 on a 1080-pixel window, with no MOVE events between.
            int w = screen.getWindow().getDecorView().getWidth();
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, 300, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.2f, 300, 0));
            // Runs whatever the touch posted to the main looper before the tree is printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(screen.getWindow().getDecorView(), "  ");
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. The class is loaded by name and must be an Activity,
        // or asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // decor view can be printed.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static void runStartedServices(Application app) throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of started services; each intent is taken once, so no service is
        // started twice here.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Start flags 0 and start id 1, as for a service's first start command.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            System.out.println("   service started: " + cls.getSimpleName());
        }
    }

    private static void printDialogs() {
        // The shadow lists every dialog ever shown; only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView is printed as the URL it last loaded.
        if (view instanceof WebView) {
            System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() > 0 && view.getResources() != null && view.getId() >>> 24 == 0x7f) {
            // Reached only for views with an id in the app's own resource package (top byte 0x7f)
            // and resources to name it. An image also prints the name of the drawable resource it
            // was created from.
            String shows = "";
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                shows = ": " + view.getResources().getResourceEntryName(
                        shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
            }
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + shows);
        }
        // Children are visited in order with the same indent, so the output is a flat list in tree
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
