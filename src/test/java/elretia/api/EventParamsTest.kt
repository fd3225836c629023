/*
 * Compares the maps built by EventParams with base, the seven keys every message event carries for
 * the given campaign and message ids, plus the keys each call adds.
 */
package elretia.api

import org.junit.Assert.assertEquals
import org.junit.Test

class EventParamsTest {
    private val base = mapOf(
        "mkt_campaign_id" to "c", "mkt_campaign_category" to "ON_SITE", "mkt_channel_type" to "IN_APP_MESSAGE",
        "mkt_result_status" to 200000, "mkt_result_message" to "SUCCESS", "mkt_is_success" to true, "mkt_message_id" to "m",
    )

    @Test
    fun messageParamsCarryUrlSubChannelAndSessionOnlyWhenGiven() {
        // Url and session id only appear when given.
        assertEquals(base + mapOf("mkt_sub_channel_type" to "BANNER", "mkt_location_id" to "l", "mkt_url" to "u", "mkt_session_id" to "s"),
            EventParams.createMessageEventParams("c", "m", "l", "u", "BANNER", "s"))
        // A null sub-channel becomes MODAL, and a null url adds no key.
        assertEquals(base + mapOf("mkt_sub_channel_type" to "MODAL", "mkt_location_id" to "l"),
            EventParams.createMessageEventParams("c", "m", "l", null, null))
    }

    @Test
    fun basicParamsLeaveOutLocationAndUrl() {
        // The basic form never adds location or url, and the session id only when given.
        assertEquals(base + mapOf("mkt_sub_channel_type" to "BANNER", "mkt_session_id" to "s"),
            EventParams.createMessageEventParamsBasic("c", "m", "BANNER", "s"))
        assertEquals(base + mapOf("mkt_sub_channel_type" to "MODAL"), EventParams.createMessageEventParamsBasic("c", "m", null))
    }
}
