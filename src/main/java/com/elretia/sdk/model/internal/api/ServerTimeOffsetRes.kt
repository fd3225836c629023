/*
 * Carries one Long field, serverTimeOffset, read from a server reply.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerTimeOffsetRes(
    val serverTimeOffset: Long
)
