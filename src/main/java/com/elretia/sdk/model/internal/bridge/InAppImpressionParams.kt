/*
 * Holds the campaign and message ids, both required, for Moshi.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppImpressionParams(
    val campaignId: String,
    val messageId: String
)
