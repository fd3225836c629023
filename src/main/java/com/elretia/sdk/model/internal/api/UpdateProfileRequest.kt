/*
 * Holds a user id, a property map, device details and an optional timestamp; properties default to
 * an empty map and timestamp to null.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    @Json(name = "user_id")
    val userId: String,
    val properties: Map<String, Any> = mapOf(),
    val device: DeviceReq,
    var timestamp: String? = null,
)
