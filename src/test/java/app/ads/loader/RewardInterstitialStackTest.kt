package app.ads.loader

import ads.flutter.DartSide
import ads.flutter.FlutterAdChannels
import ads.placement.PangleStack
import app.adloader.AdPlatformManager
import app.adloader.ConfigServer
import cache.AppOpenCache
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum
import com.valneren.verse.KinjMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The rewarded-interstitial stack from Dart's side: Dart starts the SDK against a local config
 * server, then loads and shows through RewardInterstitialAdApi; OptRewardInterstitial,
 * RewardInterstitialLoaders, the app/ads/loader loader the rule names, AppOpenCache,
 * ActualAdRewardedInterstitial and AdMob's RewardedInterstitialAdapter over the AdMob stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RewardInterstitialStackTest {

    private val dart = DartSide()

    /** The config: one waterfall rule over one AdMob rewarded-interstitial unit; AdMob switched on. */
    private fun config(adId: String) = """{"code":0,"data":{"placements":{"ri_1":{"rules":[{"ruleId":1,"adExtraInfo":{"placementId":"ri_1"},
        "setting":{"strategyMode":1,"cacheCount":1},"groups":[{"adList":[{"adId":"$adId","adType":6,"platformId":4,
        "instanceId":61,"placementId":"ri_1","placementStrategyMode":1,"ecpm":2.0}]}]}]}},
        "adnData":{"4":{}},"adnSwitches":{"4":true}}}"""

    private val param = FlutterAdChannels.AdRequestParam().apply { setPlacementId("ri_1") }

    /** The app started and Dart's initialize done against the local config server serving the unit; the SDK starts AdMob. */
    private fun started(adId: String) {
        Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        ConfigServer().use { server ->
            server.reply = config(adId)
            dart.call("MediationSdkApi", "initialize", FlutterAdChannels.SdkConfigData().apply { setAdUrl(server.url("/cfg")) })
            PangleStack.until { AdPlatformManager.getInstance().getPlatform(4)?.isInitSucceed == true }
        }
    }

    @After
    fun dropTheStack() {
        RewardInterstitialLoaders.getInstance().loaders.keys.toList().forEach { RewardInterstitialLoaders.getInstance().destroyLoader(it) }
        RewardInterstitialLoaders.instance = null
        AppOpenCache.instance = null
        com.google.android.gms.ads.MobileAds.initialized = false
    }

    @Test
    fun aRewardedInterstitialFromTheConfigLoadsFromAdmobShowsAndPaysDartItsReward() {
        dart.listens("AdLoadListener2", "loadEnd")
        dart.listens("AdShowListener", "showSuccess", "reward", "close", "showFailed")
        started("admob-ri")

        dart.call("RewardInterstitialAdApi", "loadAd", param, false, "pos_ri")
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        val loadEnd = dart.calls("AdLoadListener2.loadEnd").single()!!
        assertEquals(listOf("STATUS_SUCCESS", "admob-ri", "pos_ri"), listOf(loadEnd[0], (loadEnd[1] as FlutterAdChannels.AdInfoData).adId, loadEnd[3]))
        assertEquals(listOf(true), dart.call("RewardInterstitialAdApi", "isLoadComplete", param))

        // The AdMob stand-in shows the ad, pays one coin and the user closes it.
        dart.call("RewardInterstitialAdApi", "show", param, "level_end")
        assertEquals("level_end", (dart.calls("AdShowListener.showSuccess").single()!![0] as FlutterAdChannels.AdInfoData).positionId)
        val reward = dart.calls("AdShowListener.reward").single()!!
        assertEquals(listOf("level_end", 1L), listOf((reward[0] as FlutterAdChannels.AdInfoData).positionId, reward[1]))
        assertEquals(1, dart.calls("AdShowListener.close").size)

        // Shown once: nothing is ready, and a second show fails with the no-ad error.
        assertEquals(listOf(null), dart.call("RewardInterstitialAdApi", "isReady", param, null))
        dart.call("RewardInterstitialAdApi", "show", param, "level_end")
        val error = dart.calls("AdShowListener.showFailed").single()!![1] as FlutterAdChannels.AdErrorData
        assertEquals(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.code.toLong(), error.code)
    }

    @Test
    fun aLoadTheNetworkFailsReachesDartAsTheLoadersNoFillError() {
        dart.listens("AdLoadListener2", "loadEnd")
        // The AdMob stand-in fails a unit without an id.
        started("")

        dart.call("RewardInterstitialAdApi", "loadAd", param, false, "cfg_o")
        PangleStack.until { dart.calls("AdLoadListener2.loadEnd").isNotEmpty() }
        val loadEnd = dart.calls("AdLoadListener2.loadEnd").single()!!
        assertEquals("STATUS_FAILED", loadEnd[0])
        assertNull(loadEnd[1])
        val error = loadEnd[2] as FlutterAdChannels.AdErrorData
        val noFill = OptAdErrorEnum.ERROR_LOAD_WF_NO_AD
        assertEquals(listOf(noFill.code.toLong(), noFill.msg, 0L), listOf(error.code, error.message, error.thirdErrorCode))
        assertEquals(listOf(null), dart.call("RewardInterstitialAdApi", "isReady", param, null))
    }
}
