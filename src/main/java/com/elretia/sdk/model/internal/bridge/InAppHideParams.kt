/*
 * Holds a campaign id and an optional hide type for Moshi.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppHideParams(
    val campaignId: String,
    val hideType: String? = null
)
