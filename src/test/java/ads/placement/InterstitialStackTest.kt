package ads.placement

import android.app.Activity
import android.os.Looper
import app.adloader.AdConfigManager
import app.adloader.AdConfigManager2
import app.adloader.AdPlatformManager
import ads.lifecycle.ForegroundTracker
import cache.AdConfigCache
import com.google.gson.Gson
import com.jalvator.ads.adapter.pangle.PangleAdPlatform
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import com.jalvator.ads.optBean.net.AdConfigRsp
import init.InitCallback
import init.InitError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.AdConfigHolder
import util.CommonUtil

/**
 * The interstitial stack end to end: the front's OptInterstitial, InterstitialPlacement, its loader
 * manager, the strategy loader the placement's rule names, ActualAdCache, ActualAdInterstitial and
 * Pangle's interstitial through AdnRegistry, with the Pangle SDK stand-in filling and showing.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialStackTest {

    private val heard = mutableListOf<String>()

    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() { heard += "busy" }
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

    /** Runs the main looper until the condition holds (the loaders work on their own threads). */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The server config: each placement one rule of the given strategy mode over its units. */
    private fun config(placements: String) {
        val rsp = Gson().fromJson("""{"code":0,"data":{"placements":{$placements}}}""", AdConfigRsp::class.java)
        val context = RuntimeEnvironment.getApplication()
        AdConfigCache.saveConfig(rsp)
        AdConfigCache.setConfigKey(CommonUtil.getConfigKey(context))
        AdConfigCache.setLastUpdateTime(System.currentTimeMillis())
        AdConfigManager.getInstance().adConfig = AdConfigHolder(rsp, false)
    }

    private fun unit(placementId: String, instanceId: Long, mode: Int, ecpm: Double, adId: String = "pangle-$instanceId") =
        """{"adId":"$adId","adType":2,"platformId":6,"instanceId":$instanceId,"placementId":"$placementId","placementStrategyMode":$mode,"ecpm":$ecpm}"""

    private fun rule(placementId: String, mode: Int, cacheCount: Int, vararg groups: String) =
        """"$placementId":{"rules":[{"ruleId":1,"adExtraInfo":{"placementId":"$placementId"},"setting":{"strategyMode":$mode,"cacheCount":$cacheCount},"groups":[${groups.joinToString(",") { """{"adList":[$it]}""" }}]}]}"""

    @Before
    fun pangleReady() {
        AdConfigManager2.getInstance().setConfig(OptAdSdkConfig.Builder().build())
        val pangle = PangleAdPlatform("pangle-app")
        AdPlatformManager.getInstance().addPlatform(pangle)
        pangle.init(object : InitCallback {
            override fun onInitSuccess(platformId: Int) {}
            override fun onInitFailure(platformId: Int, error: InitError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The SDK's start registers the tracker with this test's application.
        ForegroundTracker.registered = false
        ForegroundTracker.getTracker().init(RuntimeEnvironment.getApplication())
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aWaterfallInterstitialLoadsIntoTheCacheShowsThroughPangleAndLeavesTheCache() {
        config(rule("inter_w", 1, 1, unit("inter_w", 71, 1, 2.0)))
        val interstitial = OptInterstitial("inter_w")
        val activity = activity()

        interstitial.loadAd(false, loadListener)
        until { heard.any { it.startsWith("end") } }
        assertEquals(listOf("first pangle-71", "end STATUS_SUCCESS pangle-71 null"), heard)
        assertEquals(true, interstitial.isLoadComplete)
        assertEquals("home", interstitial.isReady("home")!!.positionId)
        assertEquals(1, ActualAdCache.getInstance().getCacheList("inter_w").size)

        heard.clear()
        assertNotNull(interstitial.show(activity, "home", showListener))
        assertEquals(listOf("shown home", "closed"), heard)
        assertNull(interstitial.isReady())
    }
}
