/*
 * A user id paired with a property map whose values may be null.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BridgeUserReq(
    val userId: String,
    val userProperties: Map<String, Any?>,
)
