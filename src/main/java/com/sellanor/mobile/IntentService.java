/*
 * Receives Firebase Cloud Messaging messages and splits them by sender. Messages that
 * FingerPushManager.isFingerPush recognises become a notification built from the message's data
 * bundle, which comes from toIntent().getExtras(). Tapping that notification opens MainActivity
 * with the message id, push mode, label and weblink as extras. Every other message goes to
 * ElretiaMessagingService.handleRemoteMessage.
 */
package com.sellanor.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellanor.mobile.activity.MainActivity;

import app.push.ElretiaMessagingService;

public class IntentService extends FirebaseMessagingService
{
    /**
     * 핑거푸시 알림 보여주기
     */
    private void showFingerPushNotification(Bundle bundle)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        intent.putExtra("msgTag", FingerPushManager.getMessageId(bundle));
        intent.putExtra("mode", FingerPushManager.getPushMode(bundle));
        intent.putExtra("lCode", FingerPushManager.getMessageLabel(bundle));
        intent.putExtra("weblink", bundle.getString("data.weblink"));

        // The request code comes from the clock in milliseconds, cut to an int. Two PendingIntents
        // with the same request code and an equal intent are one object, and FLAG_UPDATE_CURRENT
        // would overwrite the extras of an older notification with the newest ones, so each
        // notification needs its own code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        FingerNotification finger = new FingerNotification(this);
        // The notification id also comes from the clock, so a new message adds a notification
        // rather than replacing the last one. Two messages in the same millisecond share an id.
        finger.setNotificationIdentifier((int) (System.currentTimeMillis()));
        // Both branches pick icn_stat, so the small icon is the same on every API level.
        finger.setIcon(currentapiVersion >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icn_stat :R.drawable.icn_stat);
        finger.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icn_splash));

        // Android reads this pattern as: wait 0 ms, vibrate 500 ms, pause 600 ms, vibrate 1000 ms.
        finger.setVibrate(new long[]{0,500,600,1000});
        // The LED blinks on for 500 ms and off for 500 ms.
        finger.setLights(Color.parseColor("#ffff00ff"), 500, 500);
        finger.setColor(Color.rgb (255,0, 0));

        // From Android 8.0 a notification without a channel is not shown, so the channel is
        // created before the notification.
        if (currentapiVersion >= Build.VERSION_CODES.O)
        {
            finger.createChannel("channel_id", "channel_name");
        }

        finger.showNotification(bundle, pendingIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // Only FingerPush messages are shown here. Every other message goes to the Elretia
        // handler.
        if (FingerPushManager.isFingerPush(remoteMessage)) {
            showFingerPushNotification(remoteMessage.toIntent().getExtras());
        } else {
            ElretiaMessagingService.handleRemoteMessage(this, remoteMessage);
        }
    }
}
