/*
 * Three required fields, and LayoutJsonAdapter rejects any null or missing one.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Layout(
    val layoutType: String,
    val layoutSubType: String,
    val orientations: List<String>
)
