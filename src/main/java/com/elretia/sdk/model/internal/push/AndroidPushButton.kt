package com.elretia.sdk.model.internal.push

/**
 * One notification action; a url wins over a deepLink.
 */
data class AndroidPushButton(
    val name: String,
    val url: String? = null,
    val deepLink: String? = null,
)
