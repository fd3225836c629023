/*
 * Creates the notification channel described by ChannelSettings at construction time, so building
 * an instance is the whole use; init runs createChannel once per instance. On API 26 and above it
 * reads the channel id, name and description and creates a high-importance channel with lights and
 * vibration only when no channel with that id exists, otherwise it just logs. Below API 26 nothing
 * is created. Messages go through a logger that checks LogLevel first.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import model.LogLevel
import app.util.ChannelSettings
import app.util.Logger

/**
 * Creates the notification channel configured in ChannelSettings.
 */
class NotificationChannelHelper(context: Context) {

    /**
     * The instance keeps no state, so callers can construct it and drop it right before posting a
     * notification.
     */
    init {
        createChannel(context)
    }

    /**
     * Creates the channel on Android 8.0 and above, unless it already exists.
     */
    private fun createChannel(context: Context) {
        val channelId = ChannelSettings.getString(context, ChannelSettings.Key.CHANNEL_ID)
        val channelName = ChannelSettings.getString(context, ChannelSettings.Key.CHANNEL_NAME)
        val channelDescription = ChannelSettings.getString(context, ChannelSettings.Key.CHANNEL_DESC)

        // Channels and getNotificationChannel exist only from API 26 (O); older versions post
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)

            // Check whether the channel already exists
            val existingChannel = notificationManager.getNotificationChannel(channelId)
            // An existing channel is left untouched, so changed ChannelSettings values never reach
            // a channel that was already created.
            if (existingChannel == null) {
                // Importance is fixed when the channel is first created; the app cannot raise or
                // lower it later for the same id.
                val channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = channelDescription
                    enableLights(true)
                    lightColor = Color.BLUE
                    enableVibration(true)
                }
                notificationManager.createNotificationChannel(channel)

                logger.info {
                    "Notification channel created, ID: $channelId, Name: $channelName, " +
                    "Description: $channelDescription"
                }
            } else {
                logger.debug {
                    "Notification channel already exists, ID: $channelId, Name: $channelName, " +
                    "Description: $channelDescription"
                }
            }
        }
    }

    /**
     * Logger tagged with this class's name; each level is written only when enabled.
     */
    private val logger: Logger
        get() = object : Logger {
            // The getter builds a new Logger object on every access; each method checks its level
            // before calling the lambda, so message strings are only built when that level is
            // enabled.
            override fun debug(description: () -> String) {
                if (!LogLevel.DEBUG.isEnabled()) return
                Log.d("ElretiaSDK", "[${NotificationChannelHelper::class.java.name}]: ${description()}")
            }

            override fun warn(description: () -> String) {
                if (!LogLevel.WARN.isEnabled()) return
                Log.w("ElretiaSDK", "[${NotificationChannelHelper::class.java.name}]: ${description()}")
            }

            override fun error(e: Exception?, description: () -> String) {
                if (!LogLevel.ERROR.isEnabled()) return
                Log.e("ElretiaSDK", "[${NotificationChannelHelper::class.java.name}]: ${description()}", e)
            }

            override fun info(description: () -> String) {
                if (!LogLevel.INFO.isEnabled()) return
                Log.i("ElretiaSDK", "[${NotificationChannelHelper::class.java.name}]: ${description()}")
            }

            override fun verbose(description: () -> String) {
                if (!LogLevel.VERBOSE.isEnabled()) return
                Log.v("ElretiaSDK", "[${NotificationChannelHelper::class.java.name}]: ${description()}")
            }
        }

    companion object ChannelCompanion
}
