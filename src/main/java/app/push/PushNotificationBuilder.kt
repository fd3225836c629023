/*
 * Turns a PushPayload into a high-priority, auto-cancelling notification in which the body tap and
 * each action button open ElretiaTrampolineActivity through an immutable PendingIntent.
 * buildNotification drives the whole path. It reads the channel id, picks the app icon, optionally
 * downloads an image for a big-picture style, adds one action per button and sets the content
 * intent last. Every PendingIntent goes through createPendingActivity, which derives its request
 * code and a distinct data URI from the payload's notificationId.
 */
package app.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import app.util.ChannelSettings
import com.elretia.sdk.client.push.ElretiaTrampolineActivity
import com.elretia.sdk.model.internal.push.AndroidPushButton
import model.PushPayload
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Builds one notification from a PushPayload. Every tap target opens ElretiaTrampolineActivity,
 * carrying the link plus notification and campaign ids as extras.
 */
class PushNotificationBuilder(
    private val context: Context,
    private val data: PushPayload,
) {
    /**
     * Returns the same intent with both link values and the payload's notification and campaign
     * ids added as extras; either link may be null.
     */
    private fun addElretiaExtras(intent: Intent, deepLink: String?, url: String?) = intent.apply {
        putExtra("_elretia_notification_deep_link", deepLink)
        putExtra("_elretia_notification_url", url)
        putExtra("_is_notification_from_elretia", true)
        putExtra("_elretia_notification_id", this@PushNotificationBuilder.data.notificationId)
        putExtra("_elretia_campaign_id", this@PushNotificationBuilder.data.campaign)
    }

    private fun createActivityIntent(deepLink: String?, url: String?) = Intent(
        context,
        ElretiaTrampolineActivity::class.java
    ).apply {
        // NEW_TASK lets the trampoline start from a non-activity context, and CLEAR_TOP clears
        // activities above an existing trampoline instance rather than stacking another.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }.let { addElretiaExtras(it, deepLink, url) }

    /**
     * FLAG_CANCEL_CURRENT drops any earlier matching button PendingIntent instead of updating its
     * extras in place.
     */
    private fun createButtonIntent(count: Int, button: AndroidPushButton): PendingIntent {
        // A button url wins over its deep link, and a button with neither still opens the
        // trampoline with both link extras null.
        val activityIntent = when {
            button.url != null -> createActivityIntent(null, button.url)
            button.deepLink != null -> createActivityIntent(button.deepLink, null)
            else -> createActivityIntent(null, null)
        }

        // Offset keeps each button's request code apart from the content intent's.
        return createPendingActivity(
            activityIntent,
            count + 1,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Takes offset 0 and FLAG_UPDATE_CURRENT, so a repeat for the same notificationId keeps the
     * PendingIntent but refreshes its extras; contentUrl is passed as the deep-link argument, so
     * the url extra stays null.
     */
    private fun createContentIntent(url: String?) = createPendingActivity(
        createActivityIntent(url, null),
        0,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * Uses the app's own icon resource from its ApplicationInfo, falling back to a stock chat icon
     * if the package lookup fails.
     */
    private fun getAppIconResId(): Int = try {
        context.packageManager.getApplicationInfo(context.packageName, 0).icon
    } catch (e: PackageManager.NameNotFoundException) {
        android.R.drawable.stat_notify_chat
    }

    /**
     * Request codes are offset from notificationId. With notificationId 100, the content intent
     * gets 100 and buttons 0 and 1 get 101 and 102, the code of notification 101's content
     * intent too; the data, naming the notification and the offset, keeps such intents apart.
     */
    private fun createPendingActivity(intent: Intent, requestCode: Int, flags: Int) =
        PendingIntent.getActivity(
            context,
            data.notificationId + requestCode,
            intent.setData(Uri.parse("elretia://notification/${data.notificationId}/$requestCode")),
            flags
        )

    private fun createBigPictureStyle(imageUrl: String) = NotificationCompat.BigPictureStyle()
        .bigPicture(downloadBitmap(imageUrl))

    /**
     * Downloads synchronously on the calling thread, so buildNotification blocks while the image
     * loads; any IOException, including a malformed URL, yields null.
     */
    private fun downloadBitmap(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()

            // use closes the stream after decoding, and decodeStream returns null for data it
            // cannot decode, which bigPicture then receives.
            connection.inputStream.use(BitmapFactory::decodeStream).also { connection.disconnect() }
        } catch (e: IOException) {
            null
        }
    }

    fun buildNotification(): Notification = NotificationCompat.Builder(
        context,
        ChannelSettings.getString(
            context,
            ChannelSettings.Key.CHANNEL_ID
        )
    )
        .setSmallIcon(getAppIconResId())
        .setContentTitle(data.title)
        .setContentText(data.message)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .apply {
            // Big-picture style is applied only when the payload carries an image url.
            data.imageUrl?.let {
                setStyle(createBigPictureStyle(it))
            }

            // Buttons are indexed from 0 in payload order, so their request-code offsets start at
            // 1; a null list adds no actions.
            data.buttons?.forEachIndexed { index, button ->
                addAction(0, button.name, createButtonIntent(index, button))
            }

            setContentIntent(createContentIntent(data.contentUrl))
        }
        .build()
}
