package model

/**
 * A tapped push as offered to the app's click handler.
 */
data class PushMessage(
    val channel: NotificationChannel,
    val campaignId: String,
    val url: String?,
)
