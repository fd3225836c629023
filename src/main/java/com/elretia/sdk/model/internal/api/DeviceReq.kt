package com.elretia.sdk.model.internal.api

import com.squareup.moshi.Json
import domain.DeviceInfo

/**
 * The device part of a request. Only the push token is known when the device info is not.
 */
data class DeviceReq(
    @Json(name = "push_token")
    val pushToken: String?,
    @Json(name = "device_id")
    val deviceId: String? = null,
    val platform: String = "android",
    @Json(name = "os_version")
    val osVersion: String? = null,
    val model: String? = null,
    @Json(name = "app_version")
    val appVersion: String? = null,
) {
    companion object {
        fun DeviceInfo.fromDeviceInfo(): DeviceReq =
            DeviceReq(null, deviceId, platform, osVersion, model, appVersion)
    }
}
