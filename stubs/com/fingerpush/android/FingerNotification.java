// Stand-in for the FingerPush SDK (com.fingerpush.android), written from its callers in this app
// only. It is not the SDK itself.
package com.fingerpush.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

/**
 * Builds a notification from a FingerPush message bundle and posts it through
 * NotificationManager. Title and text come from {@link FingerPushManager#KEY_TITLE} and
 * {@link FingerPushManager#KEY_MESSAGE}; the app label stands in for a missing title.
 */
public class FingerNotification {

    static final String DEFAULT_CHANNEL_ID = "fingerpush_default";

    private final Context context;
    private int notificationId;
    private int smallIcon;
    private Bitmap largeIcon;
    private long[] vibrate;
    private boolean lightsSet;
    private int lightColor;
    private int lightOnMs;
    private int lightOffMs;
    private boolean colorSet;
    private int color;
    private String channelId;

    public FingerNotification(Context context) {
        this.context = context;
    }

    public void setNotificationIdentifier(int id) {
        notificationId = id;
    }

    public void setIcon(int resId) {
        smallIcon = resId;
    }

    public void setLargeIcon(Bitmap bitmap) {
        largeIcon = bitmap;
    }

    public void setVibrate(long[] pattern) {
        vibrate = pattern;
    }

    public void setLights(int argb, int onMs, int offMs) {
        lightsSet = true;
        lightColor = argb;
        lightOnMs = onMs;
        lightOffMs = offMs;
    }

    public void setColor(int argb) {
        colorSet = true;
        color = argb;
    }

    /**
     * Creates the channel (API 26+) the notification is posted on, with the vibration and
     * lights set so far; below API 26 it only remembers the id.
     */
    public void createChannel(String id, String name) {
        channelId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            if (vibrate != null) {
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrate);
            }
            if (lightsSet) {
                channel.enableLights(true);
                channel.setLightColor(lightColor);
            }
            notificationManager().createNotificationChannel(channel);
        }
    }

    /** Posts the notification for the message bundle, opening contentIntent when tapped. */
    public void showNotification(Bundle bundle, PendingIntent contentIntent) {
        String title = bundle.getString(FingerPushManager.KEY_TITLE);
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String text = bundle.getString(FingerPushManager.KEY_MESSAGE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId == null) {
                createChannel(DEFAULT_CHANNEL_ID, title);
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        if (vibrate != null) builder.setVibrate(vibrate);
        if (lightsSet) builder.setLights(lightColor, lightOnMs, lightOffMs);
        if (colorSet) builder.setColor(color);

        notificationManager().notify(notificationId, builder.build());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
