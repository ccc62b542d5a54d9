/*
 * Tests how AdConfigManager fetches, caches and refreshes the ad server config from a
 * ConfigServer, and how the SDK's start turns that config into network platforms held by
 * AdPlatformManager. Settings come from AdConfigManager2, and every requestConfig answer lands in
 * a blocking queue as "success" or "failure". result() waits up to ten seconds for it, while
 * results.poll() checks for an answer that must already be there. The manager's loading flag is
 * polled so one fetch has fully ended before the next request, and setting
 * AdConfigManager.instance to null gives a fresh manager while the stored cache stays.
 */
package app.adloader

import cache.AdConfigCache
import com.blankj.utilcode.util.Utils
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.google.gson.JsonParser
import com.jalvator.ads.adapter.pangle.PangleAdPlatform
import com.jalvator.ads.adapter.topon.ToponPlatform
import com.jalvator.ads.admanager.log.AdLog
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdConfigTest {

    private lateinit var server: ConfigServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val results = LinkedBlockingQueue<String>()
    private val listener = object : AdConfigManager.LoadListener {
        override fun onSuccess2() { results.add("success") }
        override fun onFailure() { results.add("failure") }
    }

    @Before
    fun setUp() {
        Utils.init(app)
        // Cleared so each test starts with a new instance rather than one left by an earlier test.
        RegisterReportManager.instance = null
        server = ConfigServer()
    }

    @After
    fun tearDown() {
        // Put back so the log setting that a start leaves behind does not carry into other tests.
        AdLog.level = null
        server.close()
    }

    /**
     * Points both the config and event addresses at the local server; the channel is sent back in
     * the request's dimensions.
     */
    private fun settings(channel: String = "gp") = OptAdSdkConfig.Builder()
        .setAdUrl(server.url("/config")).setAdEventUrl(server.url("/event")).setChannel(channel).build()

    /**
     * Network 26's key "tp-app#tp-key" is split at the '#' into appId and appKey, as the first
     * test checks; the revenue levels are deliberately out of order.
     */
    private fun config(placements: String = """{"inter_1":{"rules":[{"networks":["wifi"]},{}]}}""") = """
        {"code":0,"data":{"placements":$placements,
          "adnData":{"6":{"sdkKey":"pangle-app"},"26":{"sdkKey":"tp-app#tp-key"},"19":{"sdkKey":"bigo-app"},
                     "12":{"sdkKey":"vungle-app"},"11":{}},
          "adnSwitches":{"6":true,"26":false,"12":true,"11":true},
          "globalConfig":{"testModeAdnId":[6,26]},
          "topxRevenueLevels":[0.5,2.0,1.0]}}"""

    /**
     * Returns null after ten seconds, which then fails the comparison instead of hanging.
     */
    private fun result() = results.poll(10, TimeUnit.SECONDS)

    /**
     * Fails the test once ten seconds pass, instead of looping forever.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A listener is answered before its fetch lets go of the in-flight flag. */
    private fun fetchDone() = waitFor("the fetch") { !AdConfigManager.getInstance().loading.get() }

    /**
     * Reads a private field by reflection; it is used only for the ToponPlatform's two keys.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun sdkStartFetchesTheConfigFromTheSettingsAddressAndSetsUpItsNetworks() {
        server.reply = config()
        OptAdSdk.initialize(app, settings())

        val dims = JsonParser.parseString(server.next("/config")).asJsonObject["dimensions"].asJsonObject
        assertEquals("gp", dims["channel"].asString)
        assertEquals(0, dims["customs"].asJsonObject.size())
        assertEquals(0, dims["lmt"].asInt)
        assertNotNull(dims["network"])

        // The platforms are built off the calling thread, so the test waits until network 6
        // appears.
        waitFor("the networks") { AdPlatformManager.getInstance().getPlatform(6) != null }
        val manager = AdPlatformManager.getInstance()
        // Pangle from its one field, started by the SDK; TopOn's switch is off but present, so it is still made from its two.
        val pangle = manager.getPlatform(6) as PangleAdPlatform
        waitFor("Pangle's start") { pangle.isInitSucceed }
        assertEquals("token-pangle-app", PAGSdk.getBiddingToken())
        val topon = manager.getPlatform(26) as ToponPlatform
        assertEquals(listOf("tp-app", "tp-key"), listOf(field(topon, "appId"), field(topon, "appKey")))
        // Bigo has no switch; Vungle's adapter is not in the app; Meta is made but the test list keeps only 6 and 26.
        assertNull(manager.getPlatform(19))
        assertNull(manager.getPlatform(12))
        assertNull(manager.getPlatform(11))
        assertTrue(AdLog.isShowDLog())

        val holder = AdConfigManager.getInstance().config!!
        // The levels [0.5, 2.0, 1.0] come back sorted from high to low.
        assertEquals(listOf(2.0, 1.0, 0.5), holder.topxRevenueLevels)
        assertNotNull(AdConfigManager.getInstance().getPlacementRule(app, "inter_1"))
        // A placement that is absent from the config has no rule.
        assertNull(AdConfigManager.getInstance().getPlacementRule(app, "other"))
        assertNotNull(AdConfigCache.getConfig())
    }

    @Test
    fun aFreshConfigComesFromTheCacheUntilTheSettingsChange() {
        AdConfigManager2.getInstance().setConfig(settings())
        server.reply = config()
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("success", result())
        assertNotNull(server.next("/config"))

        // A new process: the cached config answers at once and nothing is fetched.
        AdConfigManager.instance = null
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        // No wait: the cached config answers during requestConfig itself.
        assertEquals("success", results.poll())
        assertNotNull(AdConfigManager.getInstance().config)
        // A one-second wait is enough to show that no fetch was started.
        assertNull(server.next("/config", 1))

        // Other settings: the old config still answers, and a new one is fetched with them.
        AdConfigManager2.getInstance().setConfig(settings(channel = "other"))
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("success", results.poll())
        // The new fetch sends the changed channel in its dimensions.
        val dims = JsonParser.parseString(server.next("/config")).asJsonObject["dimensions"].asJsonObject
        assertEquals("other", dims["channel"].asString)
    }

    @Test
    fun aFailedOrEmptyFetchKeepsWhatWasThereAnd10004PutsTheRefreshOffAFewMinutes() {
        AdConfigManager2.getInstance().setConfig(settings())
        // No config yet: a server error and a reply without placements both fail.
        server.status = 500
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("failure", result())
        // Without this wait, the next request could find the flag still set and start no fetch of
        // its own.
        fetchDone()
        server.status = 200
        // A successful reply whose placements are empty still counts as a failure.
        server.reply = config(placements = "{}")
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("failure", result())
        fetchDone()
        // Neither failed fetch stored a config.
        assertNull(AdConfigManager.getInstance().config)

        server.reply = config()
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("success", result())
        fetchDone()
        val holder = AdConfigManager.getInstance().config

        // Expired: answered from the old config while 10004 ("unchanged") comes back; the next
        // refresh is then due in one to five minutes.
        server.reply = """{"code":10004}"""
        // A last update time of 0 makes the cached config look expired, so this request triggers a
        // refresh.
        AdConfigCache.setLastUpdateTime(0)
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        assertEquals("success", results.poll())
        waitFor("the 10004 reply") { AdConfigCache.getLastUpdateTime() != 0L && !AdConfigManager.getInstance().loading.get() }
        // This takes the refresh window as 10,800,000 ms after the last update. Example: if the
        // 10004 reply sets that time to now minus 10,680,000 ms, then dueIn is 120,000 ms, which
        // is inside the range.
        val dueIn = 10_800_000L - (System.currentTimeMillis() - AdConfigCache.getLastUpdateTime())
        assertTrue("due in $dueIn ms", dueIn in 50_000L..300_000L)
        // The unchanged reply keeps the same holder object rather than building a new one.
        assertSame(holder, AdConfigManager.getInstance().config)
    }

    @Test
    fun aListenerQueuedWhileARefreshIsInFlightIsAnsweredWhenTheRefreshEnds() {
        AdConfigManager2.getInstance().setConfig(settings())
        server.status = 500
        val inFlight = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The block passed to fetchRemoteConfig signals inFlight and then holds for up to ten
        // seconds until release; the request below is made while it is held.
        AdConfigManager.getInstance().fetchRemoteConfig { inFlight.countDown(); release.await(10, TimeUnit.SECONDS) }
        assertTrue(inFlight.await(10, TimeUnit.SECONDS))
        // No config and the refresh still in flight: this call starts no fetch of its own, so it waits for that one.
        AdConfigManager.getInstance().requestConfig(app, "inter_1", listener)
        release.countDown()
        // The queued listener hears the refresh's 500 result as a failure, because no config
        // exists yet.
        assertEquals("failure", result())
    }
}
