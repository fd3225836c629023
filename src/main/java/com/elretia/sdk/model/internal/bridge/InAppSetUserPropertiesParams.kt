/*
 * Wraps a user property map; Moshi's generated adapter serializes it as userProperties.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InAppSetUserPropertiesParams(
    val userProperties: Map<String, Any>
)
