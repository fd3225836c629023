/*
 * Holds an event filter and optional nested lists of property conditions.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Condition(
    val eventFilter: EventFilter,
    val propertyConditions: List<List<EventPropertyCondition>>? = null
)
