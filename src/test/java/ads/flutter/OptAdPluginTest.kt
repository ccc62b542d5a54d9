/*
 * Exercises the Flutter ad plugin from the Dart side. Each test registers DartSide handlers for
 * the Flutter API calls it expects and starts the app's main activity. It then calls host APIs
 * over the Pigeon channels and checks both the replies and the recorded callbacks. A successful
 * reply is a one-element list, so results are compared against listOf(...). Formats on the SDK's
 * own stack get a Pangle rule from pangleFills. Teardown destroys every loader in both loader
 * registries and nulls their registry, pool and cache singletons, so no loaded ad passes from one
 * test to the next.
 */
package ads.flutter

import android.os.Looper
import android.view.ViewGroup
import app.adloader.AdPlatformManager
import app.adloader.ConfigServer
import com.google.gson.JsonParser
import com.jalvator.ads.optAdApi.renderview.IRenderView
import ad.placement.AdLoaderRegistry
import ad.placement.RewardedAdPool
import ads.placement.PangleStack
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The ad plugin as the app's engine holds it: the test plays Dart (calls the host APIs, answers
 * the Flutter APIs); the ads load through the SDK's own stacks from the network stand-ins (the
 * app-open ad, see AppOpenStackTest; banners, banner.BannerStackTest; rewarded interstitials,
 * app.ads.loader.RewardInterstitialStackTest).
 */
@RunWith(RobolectricTestRunner::class)
class OptAdPluginTest {

    /**
     * DartSide looks up EngineManager's engine on each channel use, not when it is constructed.
     */
    private val dart = DartSide()

    private fun param(placementId: String) = FlutterAdChannels.AdRequestParam().apply { setPlacementId(placementId) }

    @After
    fun dropTheStacks() {
        // Copies each registry's keys before destroying, so no loop walks a live map while its
        // loaders are destroyed.
        AdLoaderRegistry.getInstance().loaders.keys.toList().forEach { AdLoaderRegistry.getInstance().destroyLoader(it) }
        AdLoaderRegistry.instance = null
        RewardedAdPool.instance = null
        app.ads.manager.AdLoaderManager.getInstance().loaders.keys.toList().forEach { app.ads.manager.AdLoaderManager.getInstance().destroyLoader(it) }
        app.ads.manager.AdLoaderManager.instance = null
        app.ads.manager.AdObjectCache.instance = null
    }

    /**
     * The network for the formats on the SDK's own stack: Pangle registered and started as the
     * SDK's start does, and the placement's config (one waterfall rule over one Pangle unit).
     */
    private fun pangleFills(placementId: String, adType: Int) {
        PangleStack.ready()
        // Unit 77 at eCPM 1.5 with ad id "unit-<placementId>". The first test reads these values
        // back from the loadEnd info.
        PangleStack.config(PangleStack.rule(placementId, 1, 1, PangleStack.unit(placementId, 77, 1, 1.5, adType, "unit-$placementId")))
    }

    @Test
    fun anInterstitialLoadsShowsAndLeavesTheRegistryWhenDartHasTheClose() {
        pangleFills("inter_1", 2)
        dart.listens("AdLoadListener2", "loadFirst", "loadEnd")
        dart.listens("AdShowListener", "showSuccess", "close")
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()

        // The third argument, "cfg_7", comes back as loadEnd's fourth argument. The loadAd call
        // itself replies [null].
        assertEquals(listOf(null), dart.call("InterstitialAdApi", "loadAd", param("inter_1"), false, "cfg_7"))
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        val loadEnd = dart.calls("AdLoadListener2.loadEnd").single()!!
        // loadEnd's arguments are the status name, the ad info, the error (null on success) and
        // the string given to loadAd.
        assertEquals("STATUS_SUCCESS", loadEnd[0])
        val loaded = loadEnd[1] as FlutterAdChannels.AdInfoData
        // platformId arrives as a Long, hence 6L. 6 is the id the Pangle platform reports in
        // AdapterNetworksTest.
        assertEquals(listOf("inter_1", "unit-inter_1", 6L, 1.5, false), listOf(loaded.placementId, loaded.adId, loaded.platformId, loaded.ecpm, loaded.isAdmob))
        assertNull(loadEnd[2])
        assertEquals("cfg_7", loadEnd[3])
        assertEquals(1, dart.calls("AdLoadListener2.loadFirst").size)
        assertEquals(listOf(true), dart.call("InterstitialAdApi", "isLoadComplete", param("inter_1")))
        assertEquals("home", (dart.call("InterstitialAdApi", "isReady", param("inter_1"), "home")[0] as FlutterAdChannels.AdInfoData).positionId)

        // The Pangle stand-in shows the interstitial and the user closes it.
        val viewId = dart.call("InterstitialAdApi", "show", param("inter_1"), "home")[0] as String
        assertTrue(viewId.startsWith("OptInterstitialImpl_"))
        assertEquals("home", (dart.calls("AdShowListener.showSuccess").single()!![0] as FlutterAdChannels.AdInfoData).positionId)
        assertEquals(1, dart.calls("AdShowListener.close").size)
        assertNull(ViewRegistry.getView(viewId))
        // Shown once: nothing is ready any more.
        assertEquals(listOf(null), dart.call("InterstitialAdApi", "isReady", param("inter_1"), null))
    }

    @Test
    fun aRewardedAdLoadedThroughTheSdkPaysItsRewardToDartAtItsPosition() {
        pangleFills("reward_1", 4)
        dart.listens("AdLoadListener2", "loadEnd")
        dart.listens("AdShowListener", "showSuccess", "reward", "close")
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()

        // "pos_r" is the string that loadEnd carries back as its fourth argument.
        dart.call("RewardAdApi", "loadAd", param("reward_1"), false, "pos_r")
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        assertEquals("pos_r", dart.calls("AdLoadListener2.loadEnd").single()!![3])
        // An empty position string is accepted by isReady, which still returns the loaded unit.
        assertEquals("unit-reward_1", (dart.call("RewardAdApi", "isReady", param("reward_1"), "")[0] as FlutterAdChannels.AdInfoData).adId)

        // The Pangle stand-in shows the video, pays one reward and the user closes it.
        dart.call("RewardAdApi", "show", param("reward_1"), "level_end")
        val reward = dart.calls("AdShowListener.reward").single()!!
        assertEquals("level_end", (reward[0] as FlutterAdChannels.AdInfoData).positionId)
        // The reward's second argument is the transId, 1, which arrives as a Long.
        assertEquals(1L, reward[1])
        assertEquals(1, dart.calls("AdShowListener.close").size)
    }

    @Test
    fun aMixBannerViewRendersTheAdTheRenderStackLoadedAndReportsToItsRenderChannel() {
        pangleFills("mix_1", 7)
        dart.listens("AdLoadListener2", "loadEnd")
        dart.listens("RenderCallbackApi", "showSuccess")
        val activity = Robolectric.buildActivity(KinjMainActivity::class.java).setup().get()
        // A null string for the third argument is accepted.
        dart.call("MixBannerNativeApi", "loadAd", param("mix_1"), false, null)
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        assertEquals(listOf(true), dart.call("MixBannerNativeApi", "isLoadComplete", param("mix_1")))

        val factory = EngineManager.engine!!.getPlatformViewFactory("ad_flutter/mix_banner")
        // The args map names the loaded placement and the position that showSuccess reports back.
        val view = factory.create(activity, 4, hashMapOf<Any, Any?>("placementId" to "mix_1", "positionId" to "feed", "layoutId" to 2))
        // Rendering into the view is posted, so the looper runs before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val container = view.view!!.findViewById<ViewGroup>(com.valneren.truth.reading.daily.R.id.container)
        assertEquals(1, container.childCount)
        assertEquals("feed", (dart.calls("RenderCallbackApi.showSuccess").single()!![0] as FlutterAdChannels.AdInfoData).positionId)
        view.dispose()
    }

    @Test
    fun dartStartsTheSdkOnceTheLauncherRunsAndAnInterstitialFromTheServersConfigShowsAndAnalyticsGoWhereDartSaid() {
        dart.listens("InterstitialEventSender", "registerConfigListener")
        dart.listens("AdLoadListener2", "loadEnd")
        dart.listens("AdShowListener", "showSuccess", "close")
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()

        // use closes the server even when an assertion inside fails.
        ConfigServer().use { server ->
            val admob = """{"adId":"admob-inter","adType":2,"platformId":4,"instanceId":62,"placementId":"inter_s","placementStrategyMode":1,"ecpm":2.0}"""
            // The rule has two units, AdMob at 2.0 and Pangle at 1.0, and loadEnd below names the
            // AdMob unit. adnData gives Pangle its app key, and both networks are switched on.
            server.reply = """{"code":0,"data":{"placements":{${PangleStack.rule("inter_s", 1, 1, admob, PangleStack.unit("inter_s", 61, 1, 1.0))}},
                "adnData":{"4":{},"6":{"sdkKey":"pangle-app"}},"adnSwitches":{"4":true,"6":true}}}"""
            // Absent settings take the converter's defaults: muted, no debug.
            dart.call("MediationSdkApi", "initialize", FlutterAdChannels.SdkConfigData().apply { setAdUrl(server.url("/cfg")) })
            assertEquals(listOf(true), dart.call("MediationSdkApi", "isInitialized"))
            assertEquals(listOf(true), dart.call("MediationSdkApi", "isMuted"))
            assertEquals(listOf(false), dart.call("MediationSdkApi", "isDebug"))
            // initialize fetched the config from the address set in its settings.
            assertNotNull(server.next("/cfg"))

            // Once the config is there, the SDK has started both networks; the launcher counts as the foreground.
            PangleStack.until { listOf(4, 6).all { AdPlatformManager.getInstance().getPlatform(it)?.isInitSucceed == true } }
            // Loading starts only once both platforms report a successful init.
            dart.call("InterstitialAdApi", "loadAd", param("inter_s"), false, null)
            PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
            val loaded = dart.calls("AdLoadListener2.loadEnd").single()!!
            assertEquals("STATUS_SUCCESS", loaded[0])
            assertEquals("admob-inter", (loaded[1] as FlutterAdChannels.AdInfoData).adId)
            dart.call("InterstitialAdApi", "show", param("inter_s"), "home")
            assertEquals("home", (dart.calls("AdShowListener.showSuccess").single()!![0] as FlutterAdChannels.AdInfoData).positionId)
            assertEquals(1, dart.calls("AdShowListener.close").size)

            // loadConfig hands Dart's ids and addresses on: the config is fetched again from its
            // address, and analytics (here the launch event a new language sends) go to the event address.
            val settings = FlutterAdChannels.SdkConfigData().apply { setMute(false) }
            // The arguments are app id, app key, config address, event address, language, a flag
            // and the settings. Afterwards isMuted reads false and isDebug reads true.
            dart.call("MediationSdkApi", "loadConfig", "7", "key7", server.url("/cfg2"), server.url("/ev"), "en", true, settings)
            assertNotNull(server.next("/cfg2"))
            // The test waits for Dart's config listener call before changing the language.
            PangleStack.until { dart.calls("InterstitialEventSender.registerConfigListener").isNotEmpty() }
            assertEquals(listOf(false), dart.call("MediationSdkApi", "isMuted"))
            assertEquals(listOf(true), dart.call("MediationSdkApi", "isDebug"))
            // Only the language changes, from en to es. The event found below carries the app id
            // as the number 7.
            dart.call("MediationSdkApi", "loadConfig", "7", "key7", server.url("/cfg2"), server.url("/ev"), "es", true, settings)
            // server.next picks the /ev request whose body contains interact_launch. The body is a
            // JSON array, and its first event is read.
            val launch = JsonParser.parseString(server.next("/ev") { "interact_launch" in it }).asJsonArray[0].asJsonObject
            assertEquals(listOf(7, "key7", "es"), listOf(launch["app_id"].asInt, launch["app_key"].asString, launch["language"].asString))
        }
    }

    @Test
    fun destroyViewFromDartDropsTheViewOnceAndUnknownIdsDoNothing() {
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        var destroyed = 0
        // The lambda implements IRenderView's single method and counts how often destroy runs.
        val ad = IRenderView { destroyed++ }
        ViewRegistry.addView("OptInterstitialImpl_x", ad)
        // A null view registered under an id checks that destroyView copes with an empty entry.
        ViewRegistry.addView("OptBanner_9", null)

        dart.call("ViewDestroyCallback", "destroyView", "OptInterstitialImpl_x")
        // The second call finds no view under the id, so destroy is not called again and the count
        // stays 1.
        dart.call("ViewDestroyCallback", "destroyView", "OptInterstitialImpl_x")
        assertEquals(listOf(null), dart.call("ViewDestroyCallback", "destroyView", "OptBanner_9"))
        assertNull(ViewRegistry.getView("OptInterstitialImpl_x"))
        assertEquals(1, destroyed)
    }

    @Test
    fun platformAndAdTypeIdsResolveToTheirNamesOverTheChannels() {
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        assertEquals(listOf("Admob"), dart.call("PlatformNameProvider", "getPlatformName", 4))
        // Ids arriving as Int or as Long (26L) both resolve.
        assertEquals(listOf("TopOn"), dart.call("PlatformNameProvider", "getPlatformName", 26L))
        // An id with no known name resolves to "unknown".
        assertEquals(listOf("unknown"), dart.call("PlatformNameProvider", "getPlatformName", 99))
        assertEquals(listOf("Rewarded"), dart.call("AdTypeNameProvider", "getAdTypeName2", 4))
        // Only the low 32 bits of Dart's int count: 2^32 + 2 is 2.
        assertEquals(listOf("Interstitial"), dart.call("AdTypeNameProvider", "getAdTypeName2", 4294967298L))
    }
}
