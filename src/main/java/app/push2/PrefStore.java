/*
 * Reads and writes string and boolean preferences. Instance methods use a private file named
 * preference_key, while the static methods use the app's default preferences, so a key written
 * through one is never seen through the other. Writes go through apply, which updates memory at
 * once and saves to disk in the background.
 */
package app.push2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefStore {

    private SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences("preference_key", Context.MODE_PRIVATE);
    }

    public static String getDefaultString(Context context, String key, String defValue) {
        SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defSharedPrefs.getString(key, defValue);
    }

    public static void putDefaultString(Context context, String key, String value) {
        SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defSharedPrefs.edit().putString(key, value).apply();
    }

    /**
     * The boolean is boxed, so the result is never null.
     */
    public Boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
