package adapter

import android.app.Activity
import android.os.Looper
import app.adloader.AdPlatformManager
import adn.AdnRegistry
import base.AdPlatform
import bid.BidStatus
import com.google.gson.Gson
import com.jalvator.ads.ad.data.OptAdInfoInner
import init.InitCallback
import init.InitError
import model.AdInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each network through its own platform (L1), the adapter it names (L2) and an ad it makes (L3),
 * with the SDK stand-in answering the load and the show.
 */
@RunWith(RobolectricTestRunner::class)
class AdapterNetworksTest {

    private val heard = mutableListOf<String>()

    private val listener = object : AdEventListener {
        override fun onLoaded(platformId: Int) { heard += "loaded $platformId" }
        override fun onLoadFailed(code: Int, sdkCode: Int, message: String?) { heard += "load failed $code $sdkCode" }
        override fun onShown(platformId: Int) { heard += "shown $platformId" }
        override fun onShowFailed(code: Int, sdkCode: Int, message: String?) { heard += "show failed $code $sdkCode" }
        override fun onImpression() { heard += "impression" }
        override fun onClicked(platformId: Int) { heard += "clicked $platformId" }
        override fun onClosed() { heard += "closed" }
        override fun onRewarded(amount: Int, platformId: Int) { heard += "rewarded $amount $platformId" }
        override fun onPaid(info: AdInfo) { heard += "paid ${info.ecpm} ${info.adnId}" }
        override fun onRevenue(info: AdInfo) { heard += "revenue ${info.ecpm}" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun unit(json: String): OptAdInfoInner = Gson().fromJson(json, OptAdInfoInner::class.java)

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Registers the platform as the config fetch does, inits its SDK and returns its adapter. */
    private fun register(platform: AdPlatform): AdnAdapter {
        AdPlatformManager.getInstance().addPlatform(platform)
        platform.init(object : InitCallback {
            override fun onInitSuccess(platformId: Int) { heard += "init $platformId" }
            override fun onInitFailure(platformId: Int, error: InitError) { heard += "init failed $platformId ${error.message()}" }
        })
        idle()
        return AdnRegistry.getAdapter(platform.adPlatformId)
    }

    @After
    fun clearPrices() {
        com.bytedance.sdk.openadsdk.api.PAGAd.fillPrice = 0.0
    }

    @Test
    fun pangleRewardedLoadsAtItsBidShowsRewardsAndTellsTheSdkHowTheBidEnded() {
        com.bytedance.sdk.openadsdk.api.PAGAd.fillPrice = 1.25
        val adn = register(com.jalvator.ads.adapter.pangle.PangleAdPlatform("pangle-app"))
        assertEquals(listOf("init 6"), heard)
        assertEquals("token-pangle-app", adn.bidder.getBidderToken(activity()))

        val ad = adn.createRewardedAd(AdConfig2(6, false)) as ads.pangle.PangleRewardedAd
        ad.setListener(listener)
        val self = unit("""{"platformId":6}""")
        heard.clear()
        ad.load("pangle-unit", mapOf<String, Any>("arg_ad_data_info" to self))
        idle()
        assertEquals(listOf("loaded -1"), heard)
        assertEquals(1.25, ad.bidPrice, 0.0)
        assertEquals(1.25, self.realEcpm, 0.0)

        heard.clear()
        assertTrue(ad.show(activity()))
        assertEquals(listOf("shown -1", "impression", "rewarded 1 -1", "closed"), heard)

        val winner = unit("""{"platformId":4,"ecpm":2.5}""")
        self.bidInfo.bidListener.onBidLoss(self, winner, BidStatus.LOST_TO_HIGHER_BIDDER)
        assertEquals("loss 2.5 102 admob", ad.rewardedAd.notice)
        self.bidInfo.bidListener.onBidLoss(self, null, BidStatus.TIMEOUT)
        assertEquals("loss 0.0 1 ", ad.rewardedAd.notice)
        self.bidInfo.bidListener.onBidWin(self, unit("""{"platformId":11,"ecpm":0.8}"""))
        assertEquals("win 0.8", ad.rewardedAd.notice)
    }
}
