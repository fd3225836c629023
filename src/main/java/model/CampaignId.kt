package model

import java.io.Serializable

/**
 * The campaign a push belongs to: its id, its project, and the push token it was sent to.
 */
data class CampaignId(
    val id: String,
    val projectId: String,
    val token: String?,
) : Serializable
