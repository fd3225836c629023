/*
 * Holds the ingest reply's is_success flag as a Boolean.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IngestRes(
    @Json(name = "is_success") val isSuccess: Boolean
)
