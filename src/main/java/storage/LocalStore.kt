/*
 * Reads and writes two string keys in a private SharedPreferences file. Each property access goes
 * to the preferences, and nothing is held in fields.
 */
package storage

import android.content.Context
import java.util.UUID

/**
 * The SDK's own preferences: this device's id, made once, and the identified user.
 */
class LocalStore(context: Context) {
    private val prefs = context.getSharedPreferences("_elretia_sdk_storage", Context.MODE_PRIVATE)

    /**
     * The first read makes a random UUID and stores it. Later reads return the stored value.
     */
    val deviceId: String
        get() = prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) {
            // apply writes in the background. Setting null removes the key, so the getter answers
            // null again.
            prefs.edit().putString(KEY_USER_ID, value).apply()
        }

    private companion object {
        const val KEY_DEVICE_ID = "elretia_device_id"
        const val KEY_USER_ID = "elretia_user_id"
    }
}
