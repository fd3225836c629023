/*
 * Builds the property maps sent with in-app message events. Every map carries fixed values:
 * category ON_SITE, channel IN_APP_MESSAGE, result status 200000, result message SUCCESS and
 * is_success true. Next to these sit the campaign and message ids. The full variant adds the
 * location id and an optional url; the basic variant leaves both out. The maps are returned as
 * mutable so callers can add more keys.
 */
package elretia.api

object EventParams {
    fun createMessageEventParams(
        campaignId: String,
        messageId: String,
        locationId: String,
        url: String?,
        subChannelType: String?,
        sessionId: String? = null
    ): MutableMap<String, Any> {
        // A null subChannelType becomes MODAL. Nine entries are always present, growing to eleven
        // when url and sessionId are both given.
        val params = mutableMapOf<String, Any>(
            "mkt_campaign_id" to campaignId,
            "mkt_campaign_category" to "ON_SITE",
            "mkt_channel_type" to "IN_APP_MESSAGE",
            "mkt_sub_channel_type" to (subChannelType ?: "MODAL"),
            "mkt_result_status" to 200000,
            "mkt_result_message" to "SUCCESS",
            "mkt_is_success" to true,
            "mkt_message_id" to messageId,
            "mkt_location_id" to locationId,
        )

        // Optional keys are added only when non-null, because the map's values are typed as
        // non-null Any.
        if (url != null) {
            params["mkt_url"] = url
        }

        if (sessionId != null) {
            params["mkt_session_id"] = sessionId
        }

        return params
    }

    /**
     * For example, createMessageEventParamsBasic("c1", "m1", null) returns eight entries:
     * mkt_sub_channel_type is MODAL, and there is no location, url or session key.
     */
    fun createMessageEventParamsBasic(
        campaignId: String,
        messageId: String,
        subChannelType: String?,
        sessionId: String? = null
    ): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>(
            "mkt_campaign_id" to campaignId,
            "mkt_campaign_category" to "ON_SITE",
            "mkt_channel_type" to "IN_APP_MESSAGE",
            "mkt_sub_channel_type" to (subChannelType ?: "MODAL"),
            "mkt_result_status" to 200000,
            "mkt_result_message" to "SUCCESS",
            "mkt_is_success" to true,
            "mkt_message_id" to messageId,
        )

        if (sessionId != null) {
            params["mkt_session_id"] = sessionId
        }

        return params
    }
}
