/*
 * Tests each network adapter on its own, without placements or loaders. register adds the platform
 * to AdPlatformManager, runs its init, idles the main looper and takes the adapter from
 * AdnRegistry. Each test then creates an ad, loads it, idles the looper so the callbacks arrive,
 * and compares what heard recorded. Fill prices, firm ids and paid values are static fields on the
 * SDK classes: a test sets them at its start and clearPrices restores them afterwards. The bid
 * tests also call the unit's bidListener directly and read back the notice string the SDK object
 * received.
 */
package adapter

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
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
import org.junit.Assert.assertFalse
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

    /**
     * One entry per callback, in arrival order. Platform ids and codes are part of each entry, so
     * a wrong network or error code shows up in the assertion.
     */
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

    /**
     * Runs the tasks queued on the main looper. Callbacks posted there are delivered only when
     * this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the unit record from JSON, so a test sets only the fields it needs, such as
     * platformId and ecpm.
     */
    private fun unit(json: String): OptAdInfoInner = Gson().fromJson(json, OptAdInfoInner::class.java)

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Registers the platform as the config fetch does, inits its SDK and returns its adapter. */
    private fun register(platform: AdPlatform): AdnAdapter {
        AdPlatformManager.getInstance().addPlatform(platform)
        platform.init(object : InitCallback {
            override fun onInitSuccess(platformId: Int) { heard += "init $platformId" }
            override fun onInitFailure(platformId: Int, error: InitError) { heard += "init failed $platformId ${error.message()}" }
        })
        // The looper is idled before the adapter is returned, so callers can assert on the init
        // entry straight away.
        idle()
        return AdnRegistry.getAdapter(platform.adPlatformId)
    }

    @After
    fun clearPrices() {
        // These fields are static and shared by every test in the process. They go back to 0.0,
        // 0.0, firm 1, eCPM 1.0 and 1000 micros, the values the other tests rely on.
        com.bytedance.sdk.openadsdk.api.PAGAd.fillPrice = 0.0
        sg.bigo.ads.api.Bid.fillPrice = 0.0
        com.anythink.core.api.ATSDK.fillFirmId = 1
        com.anythink.core.api.ATSDK.fillEcpm = 1.0
        com.google.android.gms.ads.MobileAds.fillValueMicros = 1000
    }

    @Test
    fun pangleRewardedLoadsAtItsBidShowsRewardsAndTellsTheSdkHowTheBidEnded() {
        // This price becomes the ad's bidPrice and is also written onto the unit record as
        // realEcpm once the ad loads.
        com.bytedance.sdk.openadsdk.api.PAGAd.fillPrice = 1.25
        val adn = register(com.jalvator.ads.adapter.pangle.PangleAdPlatform("pangle-app"))
        assertEquals(listOf("init 6"), heard)
        assertEquals("token-pangle-app", adn.bidder.getBidderToken(activity()))

        val ad = adn.createRewardedAd(AdConfig2(6, false)) as ads.pangle.PangleRewardedAd
        ad.setListener(listener)
        val self = unit("""{"platformId":6}""")
        heard.clear()
        // The unit record passed under arg_ad_data_info is the one whose bidListener the ad
        // answers further down.
        ad.load("pangle-unit", mapOf<String, Any>("arg_ad_data_info" to self))
        idle()
        assertEquals(listOf("loaded -1"), heard)
        assertEquals(1.25, ad.bidPrice, 0.0)
        assertEquals(1.25, self.realEcpm, 0.0)

        heard.clear()
        assertTrue(ad.show(activity()))
        assertEquals(listOf("shown -1", "impression", "rewarded 1 -1", "closed"), heard)

        // A loss to platform 4 at 2.5 sends "loss 2.5 102 admob": the winner's price, a code, then
        // the winner's network name.
        val winner = unit("""{"platformId":4,"ecpm":2.5}""")
        self.bidInfo.bidListener.onBidLoss(self, winner, BidStatus.LOST_TO_HIGHER_BIDDER)
        assertEquals("loss 2.5 102 admob", ad.rewardedAd.notice)
        // With no winner the price falls to 0.0 and the name is empty, which leaves a trailing
        // space after the code.
        self.bidInfo.bidListener.onBidLoss(self, null, BidStatus.TIMEOUT)
        assertEquals("loss 0.0 1 ", ad.rewardedAd.notice)
        // The win notice carries the eCPM of the unit passed as the second argument (0.8), not the
        // ad's own 1.25.
        self.bidInfo.bidListener.onBidWin(self, unit("""{"platformId":11,"ecpm":0.8}"""))
        assertEquals("win 0.8", ad.rewardedAd.notice)
    }

    @Test
    fun bigoInterstitialLoadsAtItsBidShowsClosesAndTellsTheSdkHowTheBidEnded() {
        sg.bigo.ads.api.Bid.fillPrice = 0.9
        val adn = register(com.jalvator.ads.adapter.bigo.BigoPlatform("bigo-app"))
        assertEquals(listOf("init 19"), heard)

        // Bigo's notice puts the name before the code, the reverse of Pangle's order. A loss with
        // no winner therefore reads "loss 0.0  1", with two spaces.
        val ad = adn.createInterstitialAd(AdConfig2(19, false)) as ad.platform.BigoInterstitialAd
        ad.setListener(listener)
        val self = unit("""{"platformId":19}""")
        heard.clear()
        ad.load("bigo-slot", mapOf<String, Any>("arg_ad_data_info" to self))
        idle()
        assertEquals(listOf("loaded -1"), heard)
        assertEquals(0.9, ad.bidPrice, 0.0)

        heard.clear()
        assertTrue(ad.show(activity()))
        // The looper is idled again after show before the shown, impression and close entries are
        // checked.
        idle()
        assertEquals(listOf("shown -1", "impression", "closed"), heard)

        // The bid object is read once. Each later notice overwrites its notice field, so every
        // assertion sees only the latest notice.
        val bid = ad.interstitialAd.bid
        self.bidInfo.bidListener.onBidLoss(self, unit("""{"platformId":4,"ecpm":2.5}"""), BidStatus.LOST_TO_HIGHER_BIDDER)
        assertEquals("loss 2.5 admob 102", bid.notice)
        self.bidInfo.bidListener.onBidLoss(self, null, BidStatus.TIMEOUT)
        assertEquals("loss 0.0  1", bid.notice)
        // A win-not-shown loss to platform 11 names it fb and carries code 2.
        self.bidInfo.bidListener.onBidLoss(self, unit("""{"platformId":11,"ecpm":1.0}"""), BidStatus.BID_WIN_NOT_SHOW)
        assertEquals("loss 1.0 fb 2", bid.notice)
        // Unlike Pangle's, Bigo's win notice also names the other unit's network after the price.
        self.bidInfo.bidListener.onBidWin(self, unit("""{"platformId":11,"ecpm":0.7}"""))
        assertEquals("win 0.7 fb", bid.notice)
    }

    @Test
    fun metaRewardedLoadsWithItsBidShowsRewardsAndCloses() {
        val adn = register(com.jalvator.ads.adapter.facebook.FaceBookAdPlatform())
        assertEquals(listOf("init 11"), heard)
        assertTrue(adn.bidder.getBidderToken(activity()).startsWith("token-"))

        val ad = adn.createRewardedAd(AdConfig2(11, false)) as app.ads.meta.MetaRewardedAd
        ad.setListener(listener)
        // Meta loads from a bid rather than a unit record. adString holds the payload that
        // loadWithBid hands to the SDK.
        val bid = bid.BidInfo(1.2, "USD", "", null).apply { adString = "meta-payload" }
        heard.clear()
        ad.loadWithBid("meta-placement", bid)
        idle()
        assertEquals(listOf("loaded -1"), heard)

        heard.clear()
        assertTrue(ad.show(activity()))
        assertEquals(listOf("shown -1", "impression", "rewarded 1 -1", "closed"), heard)
        // After release, show finds no ad and returns false instead of showing again.
        ad.release()
        assertEquals(false, ad.show(activity()))
    }

    @Test
    fun topOnRewardedFilledByAdmobReportsItsNetworkAndRevenueAndRefusesTheSameUnitTwice() {
        // The fill comes through firm 2 at eCPM 1.5. The load reports network 4, the id
        // EcpmHelper.mapNetworkFirmId gives for firm 2.
        com.anythink.core.api.ATSDK.fillFirmId = 2
        com.anythink.core.api.ATSDK.fillEcpm = 1.5
        val adn = register(com.jalvator.ads.adapter.topon.ToponPlatform("topon-app", "topon-key"))
        assertEquals(listOf("init 26"), heard)
        assertEquals("topon-app", com.anythink.core.api.ATSDK.appId)

        val ad = adn.createRewardedAd(AdConfig2(26, false)) as app.ads.topon.ToponRewardVideoAdapter
        ad.setListener(listener)
        heard.clear()
        ad.load("topon-placement", emptyMap())
        idle()
        assertEquals(listOf("loaded 4"), heard)

        // The unit is now held loaded: another ad object loading it is refused until it is shown.
        val twin = adn.createRewardedAd(AdConfig2(26, false)) as app.ads.topon.ToponRewardVideoAdapter
        // The twin is a separate ad object loading the same placement id, sharing the listener so
        // its refusal lands in heard.
        twin.setListener(listener)
        heard.clear()
        twin.load("topon-placement", emptyMap())
        idle()
        assertEquals(listOf("load failed -2009 0"), heard)

        heard.clear()
        assertTrue(ad.show(activity()))
        // Revenue 1.5 is the fill eCPM. The shown and rewarded entries name network 4, as the load
        // did.
        assertEquals(listOf("shown 4", "revenue 1.5", "rewarded 1 4", "closed"), heard)
        heard.clear()
        // The same twin object that was refused now loads, with no new ad object needed.
        twin.load("topon-placement", emptyMap())
        idle()
        assertEquals(listOf("loaded 4"), heard)
    }

    @Test
    fun admobInterstitialLoadsAtItsFloorShowsAndPassesItsPaidValueOn() {
        // 3000 micros become a paid eCPM of 3.0 (3000 / 1000).
        com.google.android.gms.ads.MobileAds.fillValueMicros = 3000
        val platform = com.jalvator.ads.adapter.admob.AdMobAdPlatform()
        AdPlatformManager.getInstance().addPlatform(platform)
        // AdMob's init result is taken from a thread-safe queue with a five-second wait, not from
        // heard after an idle of the main looper.
        val inits = java.util.concurrent.LinkedBlockingQueue<String>()
        platform.init(object : InitCallback {
            override fun onInitSuccess(platformId: Int) { inits += "init $platformId" }
            override fun onInitFailure(platformId: Int, error: InitError) { inits += "init failed ${error.message()}" }
        })
        assertEquals("init 4", inits.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        assertTrue(com.google.android.gms.ads.MobileAds.initialized)
        val adn = AdnRegistry.getAdapter(4)

        val ad = adn.createInterstitialAd(AdConfig2(4, false)) as ads.admob.AdmobInterstitialAd
        ad.setListener(listener)
        heard.clear()
        // The floor passes as the string "250" and reaches the request's AdMob extras under rusd.
        // bidPrice and the cached eCPM come out as 2.5 (250 / 100), not the server's 1.0.
        ad.load("admob-unit", mapOf<String, Any>("arg_cpm_for_floor" to "250", "arg_cpm_for_server" to 1.0, "arg_transparent_for_admob" to false))
        idle()
        assertEquals(listOf("loaded -1"), heard)
        assertEquals("250", ad.interstitialAd.request.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java)!!.getString("rusd"))
        assertEquals(2.5, ad.bidPrice, 0.0)
        assertEquals(2.5, ecpm.EcpmReporter.getInstance().getCachedEcpm("admob-unit"), 0.0)

        heard.clear()
        assertTrue(ad.show(activity()))
        // A single paid value of 3.0 is reported twice, first as paid, then as revenue.
        assertEquals(listOf("shown -1", "paid 3.0 -1", "revenue 3.0", "closed"), heard)
        // A paid value off the floor becomes the unit's latest price.
        assertEquals(3.0, ecpm.EcpmReporter.getInstance().getCachedEcpm("admob-unit"), 0.0)
    }

    @Test
    fun aShowWithNoAdOrNoActivityReturnsFalseInsteadOfThrowing() {
        // The Bigo banner and rewarded ads are created but never loaded, so each show has no ad
        // and returns false.
        val bigo = register(com.jalvator.ads.adapter.bigo.BigoPlatform("bigo-app"))
        assertFalse(bigo.createBannerAd(AdConfig2(19, false)).show(FrameLayout(activity())))
        assertFalse(bigo.createRewardedAd(AdConfig2(19, false)).show(activity()))

        val topon = register(com.jalvator.ads.adapter.topon.ToponPlatform("topon-app", "topon-key"))
        val splash = topon.createSplashAd(AdConfig2(26, false))
        splash.setListener(listener)
        heard.clear()
        // With the default firm 1 set in clearPrices, the load reports network 11, matching
        // mapNetworkFirmId(1).
        splash.load(0, "topon-splash", emptyMap())
        idle()
        assertEquals(listOf("loaded 11"), heard)
        // The splash has loaded, yet a null activity makes show return false.
        assertFalse(splash.show(null))

        // The Meta stand-in gives no fill for an empty placement id, so its show shows nothing.
        val meta = register(com.jalvator.ads.adapter.facebook.FaceBookAdPlatform())
        val interstitial = meta.createInterstitialAd(AdConfig2(11, false))
        interstitial.setListener(listener)
        heard.clear()
        interstitial.load("", emptyMap())
        idle()
        assertEquals(listOf("load failed -1001 1001"), heard)
        // The failed load left no ad, so show returns false.
        assertFalse(interstitial.show(activity()))
    }

    @Test
    fun topOnBannerDestroyedBeforeItsPostedShowRunsAttachesNothing() {
        val adn = register(com.jalvator.ads.adapter.topon.ToponPlatform("topon-app", "topon-key"))
        val banner = adn.createBannerAd(AdConfig2(26, false))
        banner.setListener(listener)
        heard.clear()
        banner.load("topon-banner", 0, emptyMap())
        idle()
        assertEquals(listOf("loaded 11"), heard)

        val container = FrameLayout(activity())
        // show returns true even though its attach has not run yet.
        assertTrue(banner.show(container))
        banner.destroy()
        // The attach runs only at this idle, after destroy, and the assertion below checks that it
        // added no child.
        idle()
        assertEquals(0, container.childCount)
    }
}
