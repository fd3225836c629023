/*
 * A generic reply envelope holding a numeric code, message text and a payload of type T.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerResponse<T>(
    val code: Int,
    val message: String,
    val data: T
)
