/*
 * Holds an event name and optional event properties for Moshi.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppTrackParams(
    val eventName: String,
    val eventProperties: Map<String, Any>? = null
)
