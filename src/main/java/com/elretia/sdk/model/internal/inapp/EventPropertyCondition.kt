/*
 * One property test: how to extract a value, which operator, and the target values.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventPropertyCondition(
    val extractionStrategy: ExtractionStrategy,
    val operator: TaxonomyOperator,
    val targetValues: List<Any>
)
