package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvator.ads.optBean.net.AdConfigRsp;

import core.AppContextHolder;
import tools.JsonMapperProvider;

/**
 * The last accepted server ad config (as JSON), when it was fetched, and the key of the settings
 * it was fetched with, in the "ad_config_cache" preferences.
 */
public class AdConfigCache {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("ad_config_cache", Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored or the stored JSON cannot be read.
     */
    public static AdConfigRsp getConfig() {
        String json = prefs().getString("config", null);
        if (json == null) {
            return null;
        }
        try {
            return JsonMapperProvider.get().fromJson(json, AdConfigRsp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveConfig(AdConfigRsp rsp) {
        prefs().edit().putString("config", JsonMapperProvider.get().toJson(rsp)).apply();
    }

    /**
     * 0 when the config was never fetched.
     */
    public static long getLastUpdateTime() {
        return prefs().getLong("last_update_time", 0L);
    }

    public static void setLastUpdateTime(long time) {
        prefs().edit().putLong("last_update_time", time).apply();
    }

    /**
     * "" when none is stored.
     */
    public static String getConfigKey() {
        return prefs().getString("config_key", "");
    }

    public static void setConfigKey(String key) {
        prefs().edit().putString("config_key", key).apply();
    }
}
