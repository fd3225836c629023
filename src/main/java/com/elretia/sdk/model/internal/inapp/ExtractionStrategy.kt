package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

/**
 * Which property of an event a condition reads.
 */
@JsonClass(generateAdapter = true)
data class ExtractionStrategy(
    val propertySchema: PropertySchema
)
