/*
 * Loads app-open ads through the whole SDK stack and checks caching, the foreground rule and
 * per-platform cache clearing. Each test configures one placement with a single AdMob unit, calls
 * loadAd, and waits with until for the end callback. Callbacks are recorded as strings in heard.
 * Teardown nulls the loader-manager and cache singletons and clears AdMob's initialized flag, so
 * each test starts the stack and the SDK afresh.
 */
package ads.config

import android.app.Activity
import android.os.Looper
import ads.placement.PangleStack
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.ad.OptAppOpen
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app-open stack end to end: the front's OptAppOpen, AppOpenAdPlacement, its loader manager,
 * the loader the placement's rule names, AppOpenAdCache, ActualAdAppOpen and AdMob's app-open ad
 * through AdnRegistry, with the AdMob SDK stand-in filling and showing (Pangle has no app-open ad).
 */
@RunWith(RobolectricTestRunner::class)
class AppOpenStackTest {

    private val heard = mutableListOf<String>()

    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() { heard += "busy" }
        override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) {
            // A null info or error prints as "null", so a successful end reads "end STATUS_SUCCESS
            // admob-open null".
            heard += "end $status ${info?.adId} ${error?.errorCode}"
        }
        override fun onAdLoadFirst(info: OptAdInfo) { heard += "first ${info.adId}" }
    }

    private val showListener = object : OptAdShowListener {
        override fun onAdShowSuccess(info: OptAdInfo) { heard += "shown ${info.positionId}" }
        override fun onAdShowFailed(info: OptAdInfo?, error: OptAdError) { heard += "show failed ${error.errorCode}" }
        override fun onAdClicked(info: OptAdInfo) { heard += "clicked" }
        override fun onAdClose(info: OptAdInfo) { heard += "closed" }
        override fun onAdReward(info: OptAdInfo, transId: Int) {}
        override fun onAdmobPingBack(info: OptAdInfo) {}
    }

    /** Runs the main looper until the condition holds (the loaders work on their own threads). */
    private fun until(condition: () -> Boolean) {
        // Gives up after ten seconds instead of hanging. The caller's assertions then fail on
        // whatever was heard.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each pass drains the main looper so callbacks posted by the loader threads run, then
            // sleeps 10 ms to let those threads move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle after the condition holds, so callbacks posted together with the awaited
        // one are delivered too.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The server config: the placement with one rule of the mode over one AdMob app-open unit. */
    private fun config(placementId: String, mode: Int) = PangleStack.config(PangleStack.rule(placementId, mode, 1,
        """{"adId":"admob-open","adType":5,"platformId":4,"instanceId":81,"placementId":"$placementId","placementStrategyMode":$mode,"ecpm":2.0}"""))

    @Before
    fun settings() = PangleStack.ready()

    @After
    fun dropTheStack() {
        AdLoaderManager.instance = null
        AppOpenAdCache.instance = null
        com.google.android.gms.ads.MobileAds.initialized = false
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aWaterfallAppOpenAdLoadsIntoTheCacheShowsThroughAdmobAndLeavesTheCache() {
        // Strategy mode 1 is the waterfall the test name refers to.
        config("open_w", 1)
        val appOpen = OptAppOpen("open_w")
        val activity = activity()

        appOpen.loadAd(false, loadListener)
        until { heard.any { it.startsWith("end") } }
        assertEquals(listOf("first admob-open", "end STATUS_SUCCESS admob-open null"), heard)
        assertEquals(true, appOpen.isLoadComplete)
        assertEquals("launch", appOpen.isReady("launch")!!.positionId)
        assertEquals(1, AppOpenAdCache.getInstance().getCacheList("open_w").size)

        heard.clear()
        // An app-open show reports only shown and closed. There is no reward step.
        assertNotNull(appOpen.show(activity, "launch", showListener))
        assertEquals(listOf("shown launch", "closed"), heard)
        assertNull(appOpen.isReady())
    }

    @Test
    fun anAdmobAppOpenAdIsNotShownWhileTheAppIsInTheBackgroundAndStaysCached() {
        config("open_bg", 1)
        val appOpen = OptAppOpen("open_bg")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        appOpen.loadAd(false, loadListener)
        until { heard.any { it.startsWith("end") } }

        // Pause and stop move the activity out of the foreground before the show is attempted.
        controller.pause().stop()
        heard.clear()
        // show returns null and reports the background error, and the loaded ad is kept for a
        // later show.
        assertNull(appOpen.show(controller.get(), "launch", showListener))
        assertEquals(listOf("show failed ${OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.code}"), heard)
        assertEquals(1, AppOpenAdCache.getInstance().getCacheList("open_bg").size)
    }

    @Test
    fun clearingAPlatformsCachesDropsOnlyTheAdsItFilled() {
        config("open_x", 1)
        OptAppOpen("open_x").loadAd(false, loadListener)
        until { heard.any { it.startsWith("end") } }

        // Platform 6 filled nothing in this placement, so removing its caches leaves the AdMob ad
        // in place; removing platform 4's caches empties it.
        OptAdSdk.removeCaches(6)
        assertEquals(1, AppOpenAdCache.getInstance().getCacheList("open_x").size)
        OptAdSdk.removeCaches(4)
        assertEquals(0, AppOpenAdCache.getInstance().getCacheList("open_x").size)
    }
}
