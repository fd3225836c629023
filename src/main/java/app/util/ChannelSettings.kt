package app.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Settings of the SDK's notification channel. An app may override each one with an
 * application meta-data entry named after the key (for example "CHANNEL_ID").
 */
object ChannelSettings {
    enum class Key(val defaultValue: String) {
        CHANNEL_ID("elretia_push"),
        CHANNEL_NAME("Notifications"),
        CHANNEL_DESC("Push notifications"),
    }

    fun getString(context: Context, key: Key): String {
        val metaData = try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return metaData?.getString(key.name) ?: key.defaultValue
    }
}
