/*
 * Tests that the custom-network adapters, created by class name with a no-argument constructor,
 * answer a client-side bid request with the price of the ad the app has cached for the same unit
 * id. Each test configures PangleStack with a rule whose unit carries an ecpm, loads the matching
 * Opt* ad with loadListener, waits until the load ends, then calls startBiddingRequest and checks
 * the one ATBiddingResult that comes back. The helpers until and bidsTheCachedPrice share the bids
 * list and the ended field, so ended must be reset before a second load is awaited. The @After
 * step drops every loader and cache these units touch, so no cached ad reaches the next test.
 */
package com.jalvator.ads.adapter.toponCustom

import android.os.Looper
import app.adloader.AdConfigManager
import ads.placement.ActualAdCache
import ads.config.AppOpenAdCache
import ads.placement.AdLoaderManager
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBaseAdAdapter
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter
import com.jalvator.ads.optAdApi.ad.OptAppOpen
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.ad.OptNative
import com.jalvator.ads.optAdApi.ad.OptReward
import ads.placement.PangleStack
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * TopOn's side of the custom network: its SDK makes the adapter by class name and asks it for a C2S
 * bid; the price comes from the app's own interstitial MIX loader and ActualAdCache (filled through
 * the Pangle stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class CustomAssistBidTest {

    /**
     * Every result the adapters report is appended in arrival order; it is cleared before each
     * request so that index 0 is the answer to that request.
     */
    private val bids = mutableListOf<ATBiddingResult>()
    private val biddingListener = object : ATBiddingListener {
        override fun onC2SBiddingResultWithCache(result: ATBiddingResult, baseAd: Any?) { bids += result }
    }

    /**
     * Polls the condition and returns quietly on timeout, so the assertion after each call is what
     * fails; until(10) gives up after 10 000 ms of wall time.
     */
    private fun until(seconds: Int, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            // Running the main looper's queued tasks lets loader callbacks and delayed bid answers
            // reach the listeners; without it, posted work would never run while this loop spins.
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets real time pass, so that timeouts measured by the clock in the code
            // under test can expire.
            Thread.sleep(10)
        }
    }

    @Before
    fun pangleReady() = PangleStack.ready()

    /**
     * Loaders and caches are held per unit id in process-wide managers; without this step, a
     * loader from one test would turn the interstitial test's first bid into a success.
     */
    @After
    fun dropLoaderAndCache() {
        AdLoaderManager.getInstance().destroyLoader("inter_c")
        ActualAdCache.getInstance().clear("inter_c")
        // These instances are set to null outright, not cleared per unit.
        ads.config.AdLoaderManager.instance = null
        ad.placement.AdLoaderRegistry.getInstance().destroyLoader("reward_c")
        app.ads.manager.AdLoaderManager.getInstance().destroyLoader("native_c")
        AppOpenAdCache.instance = null
        AdConfigManager.getInstance().adConfig = null
    }

    /**
     * Only the final status is kept; the other callbacks are ignored.
     */
    private val loadListener = object : OptAdLoadListener {
        override fun cannotConcurrencyLoadByPlacementIsLoading() {}
        override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) { ended = status }
        override fun onAdLoadFirst(info: OptAdInfo) {}
    }
    /**
     * Stays null until a load ends, and the waits in the tests poll for it.
     */
    private var ended: OptStatus? = null

    /** TopOn asks again: the loader pushes its best cached price when its 9 s wait ends. */
    private fun bidsTheCachedPrice(adapter: ATBaseAdAdapter, unit: String, price: Double, ready: Boolean = true) {
        // The bid is only asked for after the load has ended with success, so the cache already
        // holds the ad.
        until(10) { ended != null }
        assertEquals(OptStatus.STATUS_SUCCESS, ended)
        // Drops earlier results, such as the failed bid made before the interstitial was loaded.
        bids.clear()
        adapter.startBiddingRequest(RuntimeEnvironment.getApplication(), mapOf("unit_id" to unit), emptyMap(), biddingListener)
        // 12 s leaves margin over the loader's 9 s wait.
        until(12) { bids.isNotEmpty() }
        // Exactly one successful answer; a duplicate answer would make the list longer and fail.
        assertEquals(listOf(true), bids.map { it.isSuccess })
        // The delta is 0.0, so the bid must carry the unit's ecpm unchanged, for example 3.5 for
        // inter_c.
        assertEquals(price, bids[0].price, 0.0)
        assertEquals(ATAdConst.CURRENCY.USD, bids[0].currency)
        // The native ad goes to TopOn with the bid; the other adapters hold theirs.
        assertEquals(ready, adapter.isAdReady())
    }

    @Test
    fun topOnBidsTheCustomNetworkWithThePriceOfTheAppsCachedInterstitial() {
        val context = RuntimeEnvironment.getApplication()
        // If this class is renamed or gets a constructor with parameters, the test fails at this
        // line, just as the SDK would fail to create it.
        val adapter = Class.forName("com.jalvator.ads.adapter.toponCustom.CustomAssistSDKInterstitialAdapter")
            .getDeclaredConstructor().newInstance() as CustomInterstitialAdapter
        // The unit_id extra must equal the unit the app loads, because the bid is matched to the
        // app's ad by that id.
        val serverExtras = mapOf<String, Any>("unit_id" to "inter_c")

        // Before the app loads the unit there is no loader: the bid fails at once.
        assertTrue(adapter.startBiddingRequest(context, serverExtras, emptyMap(), biddingListener))
        // The request returns true but is answered at once with one failure, so this assertion
        // needs no wait.
        assertEquals(listOf(false), bids.map { it.isSuccess })

        // The app loads its MIX interstitial into ActualAdCache.
        PangleStack.config(PangleStack.rule("inter_c", 2, 1, PangleStack.unit("inter_c", 91, 2, 3.5)))
        OptInterstitial("inter_c").loadAd(false, loadListener)
        bidsTheCachedPrice(adapter, "inter_c", 3.5)
        // After a successful bid, the adapter reports the unit id it bid for as its network
        // placement id.
        assertEquals("inter_c", adapter.networkPlacementId)
    }

    @Test
    fun theSplashAdapterBidsThePriceOfTheAppsCachedAppOpenAd() {
        val adapter = Class.forName("com.jalvator.ads.adapter.toponCustom.CustomAssistSDKSplashAdapter")
            .getDeclaredConstructor().newInstance() as CustomSplashAdapter
        // This unit is written as raw JSON instead of being built with PangleStack.unit; its ecpm
        // of 2.5 is the price the splash bid must carry.
        PangleStack.config(PangleStack.rule("open_c", 2, 1,
            """{"adId":"admob-open-bid","adType":5,"platformId":4,"instanceId":82,"placementId":"open_c","placementStrategyMode":2,"ecpm":2.5}"""))
        OptAppOpen("open_c").loadAd(false, loadListener)
        bidsTheCachedPrice(adapter, "open_c", 2.5)
    }

    @Test
    fun theRewardAndNativeAdaptersBidThePricesOfTheAppsCachedRewardedAndNativeAds() {
        // The two rules are joined with a comma into one config, so both units exist before either
        // load starts.
        PangleStack.config(PangleStack.rule("reward_c", 2, 1, PangleStack.unit("reward_c", 83, 2, 4.0, adType = 4)) + "," +
            PangleStack.rule("native_c", 2, 1, PangleStack.unit("native_c", 84, 2, 1.5, adType = 7)))
        OptReward("reward_c").loadAd(false, loadListener)
        until(10) { ended != null }
        // The reward load has ended; resetting ended lets bidsTheCachedPrice wait for the native
        // load by itself.
        ended = null
        OptNative("native_c").loadAd(false, loadListener)
        val reward = Class.forName("com.jalvator.ads.adapter.toponCustom.CustomAssistSDKRewardAdapter")
            .getDeclaredConstructor().newInstance() as CustomRewardVideoAdapter
        bidsTheCachedPrice(reward, "reward_c", 4.0)
        val native = Class.forName("com.jalvator.ads.adapter.toponCustom.CustomAssistSDKNativeAdapter")
            .getDeclaredConstructor().newInstance() as CustomNativeAdapter
        bidsTheCachedPrice(native, "native_c", 1.5, ready = false)

        // The native loader paused (not ready): the bid fails at once, and nothing answers it again past the 9 s wait.
        app.ads.manager.AdLoaderManager.getInstance().getLoaders()["native_c"]!!.pauseLoad()
        bids.clear()
        native.startBiddingRequest(RuntimeEnvironment.getApplication(), mapOf("unit_id" to "native_c"), emptyMap(), biddingListener)
        // This waits for a second result that must not arrive, so the loop runs the full 10 s; a
        // list holding only one failure proves that no late answer came.
        until(10) { bids.size > 1 }
        assertEquals(listOf(false), bids.map { it.isSuccess })
    }
}
