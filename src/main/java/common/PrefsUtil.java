/*
 * Wraps one SharedPreferences file, reached through the application from Utils.getApp(), with
 * typed getters and setters. Each call fetches the preferences anew, and each write is a
 * single-key edit applied asynchronously. A get right after a put therefore sees the new value in
 * memory, though the disk write may lag.
 */
package common;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The analytics settings and timers, in the app's "event_prefs" preferences.
 */
public class PrefsUtil {

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
        return Utils.getApp().getSharedPreferences("event_prefs", 0);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Null when the key is not stored.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static String getStringOrDefault(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
