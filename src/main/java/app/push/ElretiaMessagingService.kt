package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import model.LogLevel
import model.PushPayload
import app.util.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Base FirebaseMessagingService for handling Elretia push messages.
 */
abstract class ElretiaMessagingService : FirebaseMessagingService() {

    /**
     * Shows a notification for Elretia remote messages and ignores all others.
     */
    companion object {

        /**
         * Handles a remote message; returns true when it was a Elretia message.
         */
        @JvmStatic
        fun handleRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
            logger.debug {
                "ElretiaFirebaseMessagingCompanion: Received remote message, data: ${remoteMessage.data}"
            }

            // Returning false leaves non-Elretia messages for the caller to handle.
            if (isElretiaMessage(remoteMessage)) {
                logger.debug { "Elretia push notification detected, processing" }
                showNotification(context, remoteMessage.data)
                return true
            }
            logger.debug { "Not a Elretia push notification, ignoring" }
            return false
        }

        /**
         * Checks whether the message data has "source" set to "elretia".
         */
        fun isElretiaMessage(remoteMessage: RemoteMessage)
            : Boolean = remoteMessage.data["source"] == "elretia"

        /**
         * Builds and posts a notification from the received message data.
         */
        private fun showNotification(
            context: Context,
            data: Map<String, String>,
        ) {
            val pushPayload = PushPayload.parse(data)
            if (pushPayload == null) {
                logger.warn { "Received invalid Elretia push notification data, ignoring" }
                return
            }
            // The duplicate check runs before impression tracking, so a repeated ID is neither
            // tracked nor shown again.
            if (SeenIdStore.isAlreadySeen(context, pushPayload.id().toString())) {
                logger.warn { "Elretia push notification with ID ${pushPayload.id()} is a duplicate, ignoring" }
                return
            }
            // The impression is recorded before the notification is built, so it stays recorded
            // even when building fails below.
            PushTracker.trackImpression(context, pushPayload)

            val notification: Notification = try {
                PushNotificationBuilder(context, pushPayload)
                    .buildNotification()
            } catch (e: Exception) {
                logger.error(e) { "Failed to build Elretia push notification for ID ${pushPayload.id()}" }
                return
            }

            // The channel must exist before the notification is posted on it (API 26+).
            NotificationChannelHelper(context)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The payload ID is the notification ID, so a later payload with the same ID replaces
            // this notification rather than adding one.
            notificationManager.notify(pushPayload.id(), notification)
        }

        /**
         * Logger tagged with this companion's class name; each level is written only when enabled.
         */
        private val logger: Logger
            get() = object : Logger {
                override fun debug(description: () -> String) {
                    // The description lambda runs only when the level is enabled, so disabled
                    // levels never build their message strings.
                    if (!LogLevel.DEBUG.isEnabled()) return
                    Log.d("ElretiaSDK", "[${Companion::class.java.name}]: ${description()}")
                }

                override fun warn(description: () -> String) {
                    if (!LogLevel.WARN.isEnabled()) return
                    Log.w("ElretiaSDK", "[${Companion::class.java.name}]: ${description()}")
                }

                override fun error(e: Exception?, description: () -> String) {
                    if (!LogLevel.ERROR.isEnabled()) return
                    Log.e("ElretiaSDK", "[${Companion::class.java.name}]: ${description()}", e)
                }

                override fun info(description: () -> String) {
                    if (!LogLevel.INFO.isEnabled()) return
                    Log.i("ElretiaSDK", "[${Companion::class.java.name}]: ${description()}")
                }

                override fun verbose(description: () -> String) {
                    if (!LogLevel.VERBOSE.isEnabled()) return
                    Log.v("ElretiaSDK", "[${Companion::class.java.name}]: ${description()}")
                }
            }
    }
}
