/*
 * An event name paired with a property map whose values may be null.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BridgeEventReq(
    val eventName: String,
    val eventProperties: Map<String, Any?>,
)
