/*
 * Describes one event sent to the server as a data class whose Moshi adapter is generated, with
 * snake_case JSON names taken from the Json annotations. The companion's two factories build
 * campaign click and impression events through one shared helper. That helper gives each event a
 * fresh random UUID and no user id, and leaves the timestamp at its default, computed from the
 * current time at construction.
 */
package com.elretia.sdk.model.internal.api

import app.util.format
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import device.EventProperties
import java.util.UUID

/**
 * One event sent to the server. The timestamp defaults to the time of construction.
 */
@JsonClass(generateAdapter = true)
data class IngestEventRequest(
    val id: String?,
    val name: String,
    @Json(name = "user_id")
    val userId: String?,
    val device: DeviceReq,
    val properties: Map<String, Any>?,
    val timestamp: String? = format(System.currentTimeMillis()),
) {
    companion object {
        const val CLICK_EVENT = "mkt_click"
        const val IMPRESSION_EVENT = "mkt_impression"

        fun createClickEvent(campaignId: String, device: DeviceReq, properties: EventProperties) =
            campaignEvent(CLICK_EVENT, campaignId, device, properties)

        fun createImpressionEvent(campaignId: String, device: DeviceReq, properties: EventProperties) =
            campaignEvent(IMPRESSION_EVENT, campaignId, device, properties)

        /**
         * The campaign id is added under mkt_campaign_id; if the properties already hold that key,
         * the campaign id replaces its value.
         */
        private fun campaignEvent(
            name: String,
            campaignId: String,
            device: DeviceReq,
            properties: EventProperties,
        ) = IngestEventRequest(
            UUID.randomUUID().toString(),
            name,
            null,
            device,
            properties.values + ("mkt_campaign_id" to campaignId),
        )
    }
}
