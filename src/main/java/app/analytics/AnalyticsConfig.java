/*
 * Holds the analytics settings supplied from outside, such as app id, key, channel, report URLs,
 * user, game, language and time zone, in one shared instance. Each non-empty value is also written
 * to PrefsUtil storage, so getters can fall back to the last stored value after a restart. Getters
 * read storage lazily, only while the in-memory field is still unset. Setting a different language
 * triggers a fresh launch report through EventReporter. Static helpers cache device memory and
 * storage sizes as gigabyte strings.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

import analytics.events.InteractLaunchEvent;
import analytics.events.LaunchEvent;
import debug.DebugConfig;
import common.DeviceInfo;
import common.PrefsUtil;

/**
 * 需要外部设置的参数
 */
public class AnalyticsConfig {

    public static final AnalyticsConfig INSTANCE = new AnalyticsConfig();

    public static AnalyticsConfig getInstance() {
        return INSTANCE;
    }

    public static int logLevel = Log.WARN;

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * With debugging off, any level below Log.VERBOSE (2) is raised to 2, so 0 becomes 2 and
     * Log.ERROR (6) stays 6; with debugging on the level passes through unchanged.
     */
    public static int resolveLogLevel(int level) {
        if (!DebugConfig.enabled) {
            level = Math.max(Log.VERBOSE, level);
        }
        return level;
    }

    public int appId;

    public String appKey;

    public String channel;

    public String url;

    public String coreUrl;

    public String userId;

    public String gameId;

    public String language;

    public String timeZoneId = "GMT-5";

    /**
     * Built eagerly from timeZoneId, so a later change to timeZoneId only takes effect if this
     * field is nulled and getTimeZone reparses it.
     */
    public TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);


    /**
     * Returns null for a null or empty id or if the lookup throws; java.util.TimeZone maps an
     * unrecognized id to GMT, so a bad id yields GMT rather than null.
     */
    public static TimeZone parseTimeZone(String zoneId) {
        if (DebugConfig.enabled) {
            Log.e("Config", "zoneId = " + zoneId);
        }
        if (!TextUtils.isEmpty(zoneId)) {
            try {
                return TimeZone.getTimeZone(zoneId);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public AnalyticsConfig() {

    }

    /**
     * 0 counts as unset, so storage is re-read on every call until a non-zero id is set or stored.
     */
    public int getAppId() {
        if (appId == 0) {
            appId = PrefsUtil.getInt("event_app_id", 0);
        }
        return appId;
    }

    /**
     * Only null triggers a read; with nothing stored the field becomes "", and storage is then
     * never consulted again. The String getters below follow this pattern.
     */
    public String getAppKey() {
        if (appKey == null) {
            appKey = PrefsUtil.getStringOrDefault("event_app_key", "");
        }
        return appKey;
    }

    public String getChannel() {
        if (channel == null) {
            channel = PrefsUtil.getStringOrDefault("event_channel", "");
        }
        return channel;
    }

    public String getCoreUrl() {
        if (coreUrl == null) {
            coreUrl = PrefsUtil.getStringOrDefault("event_core_url", "");
        }
        return coreUrl;
    }

    public String getGameId() {
        if (gameId == null) {
            gameId = PrefsUtil.getStringOrDefault("event_game_id", "");
        }
        return gameId;
    }

    public String getLanguage(Context context) {
        if (language == null) {
            language = PrefsUtil.getStringOrDefault("event_language", "");
        }
        return language;
    }

    /**
     * The size is cached in storage as text; when the stored value is empty it is computed and
     * stored, but a zero total or an exception stores nothing, so this call returns the empty
     * stored value and the next call retries.
     */
    public static String getMemory(Context context) {
        String memory = PrefsUtil.getString("event_memory");
        if (TextUtils.isEmpty(memory)) {
            try {
                long total = DeviceInfo.totalMemory(context);
                if (total != 0) {
                    memory = formatGigabytes(total);
                    PrefsUtil.putString("event_memory", memory);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memory;
    }

    public static String getStorage(Context context) {
        String storage = PrefsUtil.getString("event_storage");
        if (TextUtils.isEmpty(storage)) {
            try {
                long total = DeviceInfo.totalStorage();
                if (total != 0) {
                    storage = formatGigabytes(total);
                    PrefsUtil.putString("event_storage", storage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storage;
    }

    public TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = parseTimeZone(timeZoneId);
        }
        return timeZone;
    }

    public String getUrl() {
        if (url == null) {
            url = PrefsUtil.getStringOrDefault("event_url", "");
        }
        return url;
    }

    public String getUserId() {
        if (userId == null) {
            userId = PrefsUtil.getStringOrDefault("event_userId", "");
        }
        return userId;
    }


    /**
     * The field always takes the new value, but only non-zero ids are persisted; setting 0 leaves
     * the old stored id, which getAppId then reloads.
     */
    public void setAppId(int id) {
        appId = id;
        if (id != 0) {
            PrefsUtil.putInt("event_app_id", id);
        }
    }

    /**
     * An empty key is kept in memory but not persisted, while a null key makes the next getAppKey
     * reload the previously stored key; the other setters persist by the same rule.
     */
    public void setAppKey(String key) {
        appKey = key;
        if (!TextUtils.isEmpty(key)) {
            PrefsUtil.putString("event_app_key", key);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
        if (!TextUtils.isEmpty(channel)) {
            PrefsUtil.putString("event_channel", channel);
        }
    }

    public void setCoreUrl(String coreUrl) {
        this.coreUrl = coreUrl;
        if (!TextUtils.isEmpty(coreUrl)) {
            PrefsUtil.putString("event_core_url", coreUrl);
        }
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
        if (!TextUtils.isEmpty(gameId)) {
            PrefsUtil.putString("event_game_id", gameId);
        }
    }

    /**
     * The stored language is read before the new one is written; reading it afterwards would
     * always match, and refreshOnLanguageChange would never act.
     */
    public void setLanguage(Context context, String language) {
        this.language = language;
        if (!TextUtils.isEmpty(language)) {
            String oldLanguage = PrefsUtil.getString("event_language");
            PrefsUtil.putString("event_language", language);
            refreshOnLanguageChange(context, oldLanguage);
        }
    }

    /**
     * An empty URL is still assigned in memory, and storage keeps the previous URL.
     */
    public void setUrl(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            // 保存上一次的地址
            PrefsUtil.putString("event_url", url);
        } else {
            Log.e("AppAnalysis", "URL can't be null!");
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        if (!TextUtils.isEmpty(userId)) {
            PrefsUtil.putString("event_userId", userId);
        }
    }


    /**
     * Divides by 1024 three times and prints two decimals, so 4294967296 bytes gives "4.00";
     * Locale.ENGLISH keeps a dot as the separator whatever the device locale.
     */
    public static String formatGigabytes(long bytes) {
        try {
            return String.format(Locale.ENGLISH, "%.2f", bytes / 1024d / 1024 / 1024);
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Acts only when a language was stored before and differs from the current one, so the first
     * language ever set triggers nothing. Both launch events' last report times are cleared before
     * a new interact-launch event is built and submitted; submission is skipped while
     * EventReporter is disabled.
     */
    public final void refreshOnLanguageChange(Context context, String oldLanguage) {
        if (!TextUtils.isEmpty(oldLanguage) && !oldLanguage.equals(language)) {
            InteractLaunchEvent.clearLastReportTime(context);
            LaunchEvent.clearLastReportTime(context);
            if (!EventReporter.disabled) {
                EventReporter.getInstance().submit(InteractLaunchEvent.createIfAllowed(context));
            }
        }
    }

}
