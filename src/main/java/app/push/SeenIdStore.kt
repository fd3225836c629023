package app.push

import android.content.Context

/**
 * Tracks notification IDs that have already been processed on this device.
 *
 * Backed by SharedPreferences so the deduplication state survives process restarts.
 */
object SeenIdStore {

    private const val PREFS_NAME = "_elretia_sdk_storage"
    private const val KEY_SEEN_IDS = "elretia_seen_ids"

    /**
     * Returns `true` if [id] has been seen before.
     * If the id is new, marks it as seen and returns `false`.
     */
    fun isAlreadySeen(context: Context, id: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The fallback covers a null return, so seen is never null.
        val seen = prefs.getStringSet(KEY_SEEN_IDS, mutableSetOf()) ?: mutableSetOf()
        if (seen.contains(id)) return true
        // This builds a new set. A set returned by getStringSet must not be modified in place, and
        // writing it back may not persist.
        val updated = seen + id
        prefs.edit().putStringSet(KEY_SEEN_IDS, updated).apply()
        return false
    }
}
