/*
 * Drives one interstitial placement from OptInterstitial through a full load and show, and
 * separately checks how AdRuleFilter orders a rule's units and what AdLoadHelper.applyBidding
 * hands back. Both listeners append to the shared heard list, so a whole callback sequence is
 * checked with one assertEquals. The @Before step installs default SDK settings, and
 * PangleStack.config must run before any load so the networks are started. Loads finish on other
 * threads, so the test polls through PangleStack.until, which idles the main looper between
 * checks.
 */
package ads.placement

import ad.loader.AdLoadHelper
import ad.loader.AdRuleFilter
import android.app.Activity
import com.google.gson.Gson
import com.jalvator.ads.ad.data.OptAdInfoInner
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import com.jalvator.ads.optBean.net.AdPlacementData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The interstitial stack end to end: the front's OptInterstitial, InterstitialPlacement, its loader
 * manager, the strategy loader the placement's rule names, ActualAdCache, ActualAdInterstitial and
 * Pangle's interstitial through AdnRegistry, with the Pangle SDK stand-in filling and showing.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialStackTest {

    /**
     * Each entry packs the callback name with its key fields, for example "end STATUS_SUCCESS
     * pangle-71 null", so the order and content of callbacks compare as plain strings.
     */
    private val heard = mutableListOf<String>()

    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() { heard += "busy" }
        // On success the error is null, so its code prints as "null"; on failure the info may be
        // null instead.
        override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) {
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

    /**
     * Runs before every test, so the SDK has settings before any config is applied or any load
     * starts.
     */
    @Before
    fun pangleReady() = PangleStack.ready()

    /**
     * setup() takes the activity through create, start and resume, so show() gets a live activity.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aWaterfallInterstitialLoadsIntoTheCacheShowsThroughPangleAndLeavesTheCache() {
        // One rule of mode 1 with cacheCount 1 and a single unit 71 at eCPM 2.0; the unit's adId
        // defaults to "pangle-71", which is why that id appears in the callbacks.
        PangleStack.config(PangleStack.rule("inter_w", 1, 1, PangleStack.unit("inter_w", 71, 1, 2.0)))
        val interstitial = OptInterstitial("inter_w")
        val activity = activity()

        interstitial.loadAd(false, loadListener)
        // Waits for any end callback, up to ten seconds, then lets the exact list assertion below
        // report what arrived.
        PangleStack.until { heard.any { it.startsWith("end") } }
        assertEquals(listOf("first pangle-71", "end STATUS_SUCCESS pangle-71 null"), heard)
        assertEquals(true, interstitial.isLoadComplete)
        assertEquals("home", interstitial.isReady("home")!!.positionId)
        // The cache is keyed by placement id and holds one ad, matching cacheCount 1.
        assertEquals(1, ActualAdCache.getInstance().getCacheList("inter_w").size)

        heard.clear()
        // Both show callbacks have arrived by the time show returns, since heard is checked with
        // no wait.
        assertNotNull(interstitial.show(activity, "home", showListener))
        assertEquals(listOf("shown home", "closed"), heard)
        // Showing took the only ad out of the cache and nothing refilled it, so no position is
        // ready.
        assertNull(interstitial.isReady())
    }

    @Test
    fun theLoadListKeepsDynamicAdmobUnitsInTheirOrderAndABidReorderThatThrowsStillHandsItOn() {
        val app = RuntimeEnvironment.getApplication()
        fun unit(id: Long, platform: Int, ecpm: Double, bidType: Int = 0) =
            """{"platformId":$platform,"instanceId":$id,"placementId":"inter_r","ecpm":$ecpm,"bidType":$bidType}"""
        // Dynamic AdMob floors (binaryConfig bit 5): by eCPM, but the AdMob (4) units fill their slots in the arranged order.
        val rule = Gson().fromJson("""{"ruleId":1,"adExtraInfo":{"placementId":"inter_r"},"setting":{"strategyMode":2,"binaryConfig":32},
            "groups":[{"adList":[${unit(1, 4, 1.0)},${unit(2, 6, 2.0)},${unit(3, 4, 3.0)}]}]}""", AdPlacementData.AdPlacementRule::class.java)
        // By eCPM alone the order would be 3 (3.0), 2 (2.0), 1 (1.0); the platform-4 slots are the
        // first and third, and they take units 1 then 3 in arranged order, giving 1, 2, 3.
        assertEquals(listOf(1L, 2L, 3L), AdRuleFilter.filterAds(app, rule, StringBuilder()).map { it.instanceId })

        // A list the bid round cannot reorder in place (the reorder throws): the loader still gets it back.
        val bidding = listOf(Gson().fromJson(unit(4, 6, 1.0, bidType = 1), OptAdInfoInner::class.java))
        var handed: List<OptAdInfoInner>? = null
        AdLoadHelper.applyBidding(app, rule, bidding) { handed = it }
        // assertEquals compares contents, so this holds whether the same list or an equal copy is
        // handed on.
        assertEquals(bidding, handed)
    }
}
