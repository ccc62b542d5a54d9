/*
 * Reads and writes integer counters in one private SharedPreferences file; each getStore call
 * wraps a new object around the same file, so all instances see the same values.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The loaders' stored counts (requests, failures, shows per ad unit), one preferences file.
 */
public class AdStorage {
    private static final String NAME = "ad_loader_store";
    private final SharedPreferences prefs;

    private AdStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static AdStorage getStore(Context context) {
        return new AdStorage(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * A key that was never written reads as 0, so every counter starts from zero.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getInt already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getStore(context).prefs.edit().remove(key).apply();
    }
}
