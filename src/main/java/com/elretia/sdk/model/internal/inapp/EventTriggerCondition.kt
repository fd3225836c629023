/*
 * Pairs a condition with an optional frequency cap and an optional delay in minutes.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventTriggerCondition(
    val condition: Condition,
    val frequencyCap: FrequencyCap? = null,
    val delayMinutes: Int? = null
)
