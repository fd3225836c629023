/*
 * Two required integers; Moshi pairs this class with FrequencyCapJsonAdapter.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FrequencyCap(
    val limit: Int,
    val durationMinutes: Int,
)
