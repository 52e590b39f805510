/*
 * Handles callbacks from the push SDK's intent service. A transparent message's payload is read as
 * JSON with title and content. It is posted as a notification that opens MainAct with the raw
 * payload, then followed by a custom sound and an in-app broadcast of the same payload. The three
 * steps sit in separate try blocks, so a payload that is not valid JSON still plays the sound and
 * reaches the broadcast. A new client id is stored in settings under the same key PushReceiver
 * writes.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传推送消息处理类
 */
public class PushIntentService extends GTIntentService {
    private static final String TAG = "GetuiSdkDemo";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // 忽略
    }

    private static int cnt;

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);

        try {
            // A missing title or content throws JSONException, which skips only the notification.
            JSONObject ret = new JSONObject(data);
            // 填写自定义消息显示通知
            String title = ret.getString("title");
            String content = ret.getString("content");

            // 添加通知到手机提示栏
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            // 点击通知激活主界面activity
            Intent cl = new Intent(context, MainAct.class);
            cl.putExtra("pushData", data);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap always delivers the latest payload.
            PendingIntent pi = PendingIntent.getActivity(context, 0, cl, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pi)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVibrate(new long[]{0, 3000})
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                    .setSmallIcon(R.drawable.app_logo);

            Notification notification = mBuilder.build();
            // Fixed id 1, so each push replaces the notification already shown.
            mNotificationManager.notify(1, notification);
        } catch (JSONException e) {

        }

// 自定义声音
        try {
            // Builds a resource URI for the bundled sound from the package name and the raw
            // resource id.
            String notificationPath = "android.resource://" + context.getPackageName() + "/" + R.raw.notification;
            Uri notificationUri = Uri.parse(notificationPath);
            Ringtone rt = RingtoneManager.getRingtone(context, notificationUri);
            // Any exception while fetching or playing the ringtone is only printed and does not
            // stop the broadcast below.
            rt.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

// 更新界面的消息数据
        try {
            Intent pushDataIntent = new Intent();
            pushDataIntent.putExtra("pushData", data);
            pushDataIntent.setAction("push_data_to_activity");
            // Limits delivery to receivers inside this app's package.
            pushDataIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pushDataIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReceiveClientId(Context context, String clientid) {
        // 接收cid,保存到本地
         SettingUtils sp = new SettingUtils(context);
         // Overwrites any earlier id stored under this key.
         sp.saveSetting("getui_client_id", clientid);
    }

    public void onReceiveOnlineState(Context context, boolean online) {

    }

    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
