/*
 * A generic data class holding two values, with a Moshi-generated JSON adapter.
 */
package com.elretia.sdk.utils

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PairEntry<K, V>(
    val first: K,
    val second: V
)
