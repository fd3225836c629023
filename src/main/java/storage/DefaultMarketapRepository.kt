/*
 * Builds the device description sent with profile updates from the stored device id, the OS build
 * fields and the app's own package version.
 */
package storage

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import domain.DeviceInfo
import domain.MarketapRepository

class DefaultMarketapRepository(
    private val localStore: LocalStore,
    private val context: Context,
) : MarketapRepository {
    override fun getDeviceInfo(): DeviceInfo = DeviceInfo(
        deviceId = localStore.deviceId,
        platform = "android",
        osVersion = Build.VERSION.RELEASE,
        model = Build.MODEL,
        appVersion = try {
            // A missing package entry leaves appVersion null instead of failing the call.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        },
    )
}
