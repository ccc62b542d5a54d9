/*
 * Runs the banner stack from Dart's side. appWithBannerConfig starts KinjMainActivity, serves a
 * config with one AdMob banner unit from a ConfigServer, calls MediationSdkApi's initialize, and
 * waits until platform 4 is set up. The tests then load through BannerAdApi, show through the
 * "ad_flutter/banner" platform view and read the calls DartSide recorded. A third test asks
 * CustomBannerAdapter for bids before and after an OptBanner load fills BannerCache. The After
 * hook closes the server, destroys every loader and nulls the singletons, so loaders and cached
 * banners do not carry over between tests.
 */
package banner

import android.os.Looper
import android.view.ViewGroup
import ads.banner.BannerCache
import ads.flutter.DartSide
import ads.flutter.FlutterAdChannels
import ads.flutter.ViewRegistry
import ads.placement.PangleStack
import app.adloader.AdPlatformManager
import app.adloader.ConfigServer
import com.anythink.banner.unitgroup.api.CustomBannerAdapter
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.jalvator.ads.optAdApi.ad.OptBanner
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptBannerType
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The banner stack: Dart's BannerAdApi and banner platform view, OptBanner, BannerPlacement,
 * BannerLoaderManager, the strategy loader the placement's rule names, BannerCache, ActualAdBanner
 * and the network's banner through AdnRegistry; and TopOn's custom banner adapter bidding with it.
 */
@RunWith(RobolectricTestRunner::class)
class BannerStackTest {

    private val dart = DartSide()
    /**
     * Only appWithBannerConfig creates a server, so it stays null in the bidding test.
     */
    private var server: ConfigServer? = null

    @After
    fun dropLoadersAndCache() {
        server?.close()
        // toList takes a copy of the keys, so the loop runs over that copy and not over the live
        // map.
        BannerLoaderManager.getInstance().loaderMap.keys.toList().forEach { BannerLoaderManager.getInstance().destroyLoader(it) }
        BannerLoaderManager.instance = null
        BannerCache.instance = null
    }

    private fun banner(placementId: String) = FlutterAdChannels.BannerRequestParam().apply {
        setPlacementId(placementId)
        // TYPE_300_250 is the size that shows up below as AdSize.MEDIUM_RECTANGLE.
        setOptBannerType(FlutterAdChannels.BannerSizeType.TYPE_300_250)
    }

    /**
     * The app started and Dart's initialize done against a local config server whose config names
     * a waterfall banner placement over one AdMob unit.
     */
    private fun appWithBannerConfig() = Robolectric.buildActivity(KinjMainActivity::class.java).setup().get().also {
        // The unit sits under placement "banner_top", the id the first test loads.
        val unit = """{"adId":"admob-banner-top","adType":1,"platformId":4,"instanceId":95,"placementId":"banner_top","placementStrategyMode":1,"ecpm":2.0}"""
        server = ConfigServer().apply {
            // Platform 4 is switched on here, and it is the platform whose setup the wait below
            // checks.
            reply = """{"code":0,"data":{"placements":{${PangleStack.rule("banner_top", 1, 1, unit)}},"adnData":{"4":{}},"adnSwitches":{"4":true}}}"""
        }
        // The listeners are registered before initialize so no call is missed.
        dart.listens("AdLoadListener2", "loadEnd")
        dart.listens("RenderCallbackApi", "showSuccess")
        dart.call("MediationSdkApi", "initialize", FlutterAdChannels.SdkConfigData().apply {
            setAdUrl(server!!.url("/cfg"))
        })
        // Once the config is there, the SDK has started AdMob.
        PangleStack.until { AdPlatformManager.getInstance().getPlatform(4)?.isInitSucceed == true }
    }

    @Test
    fun aBannerPlacementFromTheConfigLoadsFromDartAndShowsInItsPlatformView() {
        val activity = appWithBannerConfig()

        dart.call("BannerAdApi", "loadAd", banner("banner_top"), false, "cfg_b")
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        val loadEnd = dart.calls("AdLoadListener2.loadEnd").single()!!
        // Element 0 is the status and element 3 is the position id given to loadAd.
        assertEquals(listOf("STATUS_SUCCESS", "cfg_b"), listOf(loadEnd[0], loadEnd[3]))
        assertEquals("admob-banner-top", (loadEnd[1] as FlutterAdChannels.AdInfoData).adId)
        assertEquals(listOf(true), dart.call("BannerAdApi", "isLoadComplete", banner("banner_top")))

        // Flutter makes the banner view and puts it on screen.
        val view = EngineManager.engine!!.getPlatformViewFactory("ad_flutter/banner")
            .create(activity, 5, hashMapOf<Any, Any?>("placementId" to "banner_top", "positionId" to "top", "bannerType" to 1))
        // Idling the main looper lets the work posted by setContentView run before the container
        // is read.
        activity.setContentView(view.view)
        shadowOf(Looper.getMainLooper()).idle()
        val container = view.view!!.findViewById<ViewGroup>(R.id.container)
        // The first child of the container is the AdView, with the size chosen through
        // TYPE_300_250.
        assertEquals(AdSize.MEDIUM_RECTANGLE, (container.getChildAt(0) as AdView).adSize)
        assertEquals("top", (dart.calls("RenderCallbackApi.showSuccess").single()!![0] as FlutterAdChannels.AdInfoData).positionId)
        // Shown once: the banner left the cache.
        assertEquals(listOf(null), dart.call("BannerAdApi", "isReady", banner("banner_top"), null))

        // Disposing removes the view registered as "OptBanner_5", where 5 is the id passed to
        // create.
        view.dispose()
        assertNull(ViewRegistry.getView("OptBanner_5"))
    }

    @Test
    fun aMisspeltBannerPlacementFailsWithNoConfig() {
        appWithBannerConfig()

        // "banner_tpo" is not in the config, and no position id is given.
        dart.call("BannerAdApi", "loadAd", banner("banner_tpo"), false, null)
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        val loadEnd = dart.calls("AdLoadListener2.loadEnd").single()!!
        assertEquals("STATUS_FAILED", loadEnd[0])
        // The test expects code -3001 for a placement the config lacks.
        assertEquals(-3001L, (loadEnd[2] as FlutterAdChannels.AdErrorData).code)
        assertEquals(listOf(null), dart.call("BannerAdApi", "isReady", banner("banner_tpo"), null))
    }

    @Test
    fun topOnBidsTheCustomBannerWithThePriceOfTheAppsCachedBanner() {
        PangleStack.ready()
        val bids = mutableListOf<ATBiddingResult>()
        val biddingListener = object : ATBiddingListener {
            override fun onC2SBiddingResultWithCache(result: ATBiddingResult, baseAd: Any?) { bids += result }
        }
        val context = RuntimeEnvironment.getApplication()
        val adapter = Class.forName("com.jalvator.ads.adapter.toponCustom.CustomAssistSDKBannerAdapter")
            .getDeclaredConstructor().newInstance() as CustomBannerAdapter

        // No loader for the unit yet: the bid fails at once.
        adapter.startBiddingRequest(context, mapOf("unit_id" to "banner_c"), emptyMap(), biddingListener)
        // With no loader for "banner_c" yet, the one result is a failure.
        assertEquals(listOf(false), bids.map { it.isSuccess })

        // The app's MIX banner fills BannerCache through Pangle; TopOn asks again and gets its price
        // when the loader's wait ends.
        PangleStack.config(PangleStack.rule("banner_c", 2, 1, PangleStack.unit("banner_c", 96, 2, 2.5, adType = 1)))
        // The listener writes ended, and the until loop polls it.
        var ended: OptStatus? = null
        OptBanner("banner_c", OptBannerType.TYPE_BANNER_320_50).loadAd(false, object : OptAdLoadListener {
            override fun cannotConcurrencyLoadByPlacementIsLoading() {}
            override fun onAdLoadEnd(status: OptStatus, info: OptAdInfo?, error: OptAdError?) { ended = status }
            override fun onAdLoadFirst(info: OptAdInfo) {}
        })
        PangleStack.until { ended != null }
        assertEquals(OptStatus.STATUS_SUCCESS, ended)
        bids.clear()
        adapter.startBiddingRequest(context, mapOf("unit_id" to "banner_c"), emptyMap(), biddingListener)
        // For up to twelve seconds the main looper is idled, so the bidding result can arrive
        // while the loader waits.
        val end = System.currentTimeMillis() + 12_000
        while (bids.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(true), bids.map { it.isSuccess })
        // The price is the 2.5 given to the unit through PangleStack.unit.
        assertEquals(2.5, bids[0].price, 0.0)
        // After the successful bid, the adapter reports an ad ready.
        assertEquals(true, adapter.isAdReady)
    }
}
