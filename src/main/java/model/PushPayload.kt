package model

import app.util.JsonUtils
import com.elretia.sdk.model.internal.push.AndroidPushButton
import com.squareup.moshi.Types

/**
 * The data of an Elretia push message. The notification id is the one the notification is
 * posted, deduplicated and cancelled under.
 */
class PushPayload(
    val notificationId: Int,
    val campaign: CampaignId?,
    val title: String,
    val message: String,
    val imageUrl: String?,
    val buttons: List<AndroidPushButton>?,
    val contentUrl: String?,
) {
    fun id(): Int = notificationId

    companion object {
        private val buttonsAdapter = JsonUtils.moshi.adapter<List<AndroidPushButton>>(
            Types.newParameterizedType(List::class.java, AndroidPushButton::class.java)
        )

        /**
         * Reads the message data; null when the id, title or message is missing or malformed.
         * A campaign is present only when both campaign_id and project_id are given.
         */
        @JvmStatic
        fun parse(data: Map<String, String>): PushPayload? {
            val notificationId = data["notification_id"]?.toIntOrNull() ?: return null
            val title = data["title"] ?: return null
            val message = data["message"] ?: return null
            val buttons = data["buttons"]?.let {
                try {
                    buttonsAdapter.fromJson(it)
                } catch (e: Exception) {
                    return null
                }
            }
            val campaignId = data["campaign_id"]
            val projectId = data["project_id"]
            val campaign = if (campaignId != null && projectId != null) {
                CampaignId(campaignId, projectId, data["token"])
            } else {
                null
            }
            return PushPayload(
                notificationId,
                campaign,
                title,
                message,
                data["image_url"],
                buttons,
                data["content_url"],
            )
        }
    }
}
