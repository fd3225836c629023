/*
 * Campaign, message and location ids for an in-app click, plus an optional URL that defaults to
 * null.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppClickParams(
    val campaignId: String,
    val messageId: String,
    val locationId: String,
    val url: String? = null
)
