/*
 * A broadcast receiver for push events identified by an int action code in the intent extras. Code
 * 10001 carries a byte payload that is parsed as JSON, shown as a notification that opens MainAct,
 * announced with the system default notification sound and rebroadcast inside the app. Code 10002
 * carries a client id, which is saved to settings. Any other code, including a missing one that
 * reads as 0, is ignored. The payload handling uses the same three independent steps as
 * PushIntentService and differs only in the sound source.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.ui.MainAct;
import com.welmelio.buyer148_1.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG="GetuiSdkDemo";
    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry extras, because the bundle is read without a null check.
        Bundle bundle = intent.getExtras();
        String data=null;
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

        // getInt returns 0 when the key is absent, which falls through to default.
        switch (bundle.getInt("action")) {

            case 10001:

                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                // A payload array must be present; its bytes are decoded with the default charset.
                data = new String(payload);
                // 利用通知管理器提示新的推送消息数据

                try {
                    // Invalid JSON, or a missing title or content, skips only the notification;
                    // the sound and broadcast below still run.
                    JSONObject ret = new JSONObject(data);
                    //填写自定义消息显示通知
                    String title = ret.getString("title");
                    String content = ret.getString("content");

                    // 添加通知到手机提示栏
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                    // 点击通知激活主界面activity
                    Intent cl = new Intent(context, MainAct.class);
                    cl.putExtra("pushData", data);

                    // One shared PendingIntent whose extras are overwritten by each new payload.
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
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setSmallIcon(R.drawable.app_logo);



                    Notification notification = mBuilder.build();
                    // Id 1 means a new message replaces the one on screen.
                    mNotificationManager.notify(1, notification);
                } catch (JSONException e) {

                }

                // 自定义声音
                try {

                    // Plays the system default notification sound in addition to the notification
                    // itself; failures are only printed.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 更新界面的消息数据
                try {
                    Intent i = new Intent();
                    i.putExtra("pushData", data);
                    i.setAction("push_data_to_activity");
                    // Package-scoped, so only receivers in this app get the payload.
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case 10002:

                // 获取ClientID(CID)并保存到本地
                String cid = bundle.getString("clientid");
                SettingUtils sp = new SettingUtils(context);
                // Same key as PushIntentService, so whichever path runs last wins.
                sp.saveSetting("getui_client_id", cid);
                break;
            default:
                break;
        }
    }
}
