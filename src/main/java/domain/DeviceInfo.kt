package domain

/**
 * What the SDK reports about this device.
 */
data class DeviceInfo(
    val deviceId: String,
    val platform: String,
    val osVersion: String,
    val model: String,
    val appVersion: String?,
)
