/*
 * Robolectric tests of the push path. A payload reaches PushIntentService or the older broadcast
 * receiver, which posts a notification and broadcasts the message within the package. MainAct then
 * asks in an AppDialog whether to open the message. Other tests cover a notification tap reaching
 * MainAct through the pushData extra, saving the client id in settings and handing it to the page,
 * and reporting alias bind results to a page callback.
 */
package com.welmelio.buyer148_1;

import static com.welmelio.buyer148_1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.ui.ext.PushIntentService;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, used to read posted notifications back by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static String message(String id) {
        // The content and the expected notification text both come from the id; id 7 gives 第7号.
        return "{\"title\":\"新品上架\",\"content\":\"第" + id + "号\",\"id\":\"" + id + "\"}";
    }

    /** The push server's message reaches the app's intent service; the system runs it. */
    private void push(String payload) {
        // The payload travels as bytes under the SDK's payload extra.
        Intent intent = new Intent(app, PushIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes());
        // Create, then one start command, as the system does for a started service; idling
        // afterwards lets posted UI work run.
        Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The new message dialog shows; confirming opens that message's page. */
    private static void confirmOpens(MainAct main, String id) {
        // The left button confirms, and the page opened is the push detail URL with pushId set to
        // the message id.
        assertEquals("您收到一条新消息，是否现在查看？", text(appDialog(), R.id.dialogWindowMessageContent));
        click(appDialog(), R.id.dialogWindowLeftBtn);
        assertEquals("https://www.shop.example/app/push/msg/detail.jhtml?pushId=" + id, lastUrl(main));
    }

    private void assertNotified(String id, String sound) {
        // Every message checked here is read back from notification id 1.
        Notification n = notifications.getNotification(1);
        assertEquals("新品上架", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("第" + id + "号", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_logo, n.getSmallIcon().getResId());
        assertEquals(sound, String.valueOf(n.sound));
        // The intent saved in the tap PendingIntent must target MainAct and carry the raw payload
        // as pushData.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainAct.class.getName(), tap.getComponent().getClassName());
        assertEquals(message(id), tap.getStringExtra("pushData"));
        // Takes the last broadcast with this action, which belongs to the message just pushed.
        Intent toScreen = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "push_data_to_activity".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(app.getPackageName(), toScreen.getPackage()); // no other app hears the message
    }

    @Test
    public void messageNotifiesAndMainActOpensIt() {
        MainAct main = startMain();
        // A payload without a title posts no notification, yet MainAct still shows the dialog,
        // which the right button dismisses before the loop.
        push("{\"content\":\"无标题\",\"id\":\"6\"}");
        assertTrue(notifications.getAllNotifications().isEmpty());
        click(appDialog(), R.id.dialogWindowRightBtn);
        for (String id : new String[]{"7", "8"}) {
            push(message(id));
            // The sound is an android.resource URI naming a resource id, and the next line checks
            // that this id is raw/notification.
            assertNotified(id, "android.resource://com.welmelio.buyer148_1/2130968577");
            assertEquals("raw/notification", app.getResources().getResourceName(2130968577).split(":")[1]);
            confirmOpens(main, id);
        }
    }

    @Test
    public void notificationTapStartsOrBringsForwardMainAct() {
        // Cleared by hand, because this test builds MainAct itself instead of calling startMain.
        AppDialog.aDialog = null;
        // A launch intent with pushData must bring up the dialog on create, and newIntent covers a
        // MainAct that is already running.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class,
                new Intent(app, MainAct.class).putExtra("pushData", message("21"))).setup();
        confirmOpens(controller.get(), "21");
        controller.newIntent(new Intent(app, MainAct.class).putExtra("pushData", message("22")));
        confirmOpens(controller.get(), "22");
    }

    @Test
    public void clientIdIsSavedAndGivenToPage() {
        MainAct main = startMain();
        // The id comes from the SDK, and the page callback must receive it as a quoted string.
        String cid = PushManager.getInstance().getClientid(app);
        main.getGetuiClientId("cid");
        assertEquals("javascript:cid(\"" + cid + "\");", lastUrl(main));

        Intent started;
        // Of the started services, only PushIntentService is run; afterwards the same id must be
        // in settings under getui_client_id.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(PushIntentService.class.getName())) {
                Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
            }
        }
        assertEquals(cid, new SettingUtils(app).readSetting("getui_client_id", ""));
        // Once the setting is overwritten, the page receives the saved value rather than the
        // SDK's.
        new SettingUtils(app).saveSetting("getui_client_id", "saved-cid");
        main.getGetuiClientId("cid");
        assertEquals("javascript:cid(\"saved-cid\");", lastUrl(main));
    }

    @Test
    public void aliasesAnswerPageCallback() {
        MainAct main = startMain();
        // Bind and unbind both pass the alias and true to the named callback.
        main.bindAlias("a1", "cb");
        assertEquals("javascript:cb(\"a1\",true);", lastUrl(main));
        main.unBindAlias("a2", "cb");
        assertEquals("javascript:cb(\"a2\",true);", lastUrl(main));
        // A null callback name loads nothing, so the URL from the unbind call remains.
        main.bindAlias("a3", null);
        assertEquals("javascript:cb(\"a2\",true);", lastUrl(main));
    }

    @Test
    public void olderReceiverNotifiesAndSavesClientId() {
        MainAct main = startMain();
        // Action 10001 carries a message payload; on this path the sound is the system default,
        // unlike the raw resource PushIntentService uses.
        Intent broadcast = new Intent("com.igexin.sdk.action.buyer148_1").putExtra("action", 10001)
                .putExtra("payload", message("31").getBytes());
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotified("31", String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
        confirmOpens(main, "31");

        // Action 10002 carries a client id, which the receiver saves in settings.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.buyer148_1").putExtra("action", 10002).putExtra("clientid", "cid-10002"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-10002", new SettingUtils(app).readSetting("getui_client_id", ""));
    }
}
