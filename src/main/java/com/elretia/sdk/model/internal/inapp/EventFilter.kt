package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

/**
 * The event a trigger condition listens for.
 */
@JsonClass(generateAdapter = true)
data class EventFilter(
    val eventName: String
)
