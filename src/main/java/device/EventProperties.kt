package device

import model.CampaignId

/**
 * Properties of a campaign event; each with-call answers a new instance.
 */
class EventProperties private constructor(val values: Map<String, Any>) {
    fun withSource(source: String): EventProperties = EventProperties(values + ("mkt_source" to source))

    companion object {
        fun fromCampaign(campaign: CampaignId): EventProperties = EventProperties(
            mapOf(
                "mkt_project_id" to campaign.projectId,
                "mkt_channel_type" to "PUSH",
            )
        )
    }
}
