package ads.lifecycle

import app.adloader.AdConfigManager
import app.adloader.AdPlatformManager
import app.analytics.AnalyticsConfig
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's application is a new process to the ad SDK's foreground tracker (a process-wide
 * singleton that registers once), the networks and ad config it holds, and the analytics settings
 * (read once from prefs): before the application is created, the tracker forgets the earlier
 * application and its activities, so KinjApplication's start registers it again; no network is
 * registered and no config loaded; the settings are read again.
 */
class NewProcessPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ForegroundTracker.registered = false
        ForegroundTracker.getTracker().apply {
            startedCount = 0; foreground = false; paused = true; inBackground = false
            startedActivities.clear(); adActivities.clear()
        }
        AdPlatformManager.instance = null
        // An earlier test's config fetch still in flight would skip this one's.
        AdConfigManager.instance?.let { old ->
            val end = System.currentTimeMillis() + 10_000
            while (old.loading.get() && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        AdConfigManager.instance = null
        AnalyticsConfig.getInstance().apply { appId = 0; appKey = null; url = null; coreUrl = null; userId = null; language = null }
    }
}
