/*
 * Robolectric tests that start the ad SDK against a local ConfigServer and read back the JSON
 * reports posted to its "/ad" address. setUp builds a fresh server answering {"code":0} and starts
 * the SDK, and tearDown closes the server; a test that needs the foreground filter starts the SDK
 * again with it. The helpers wait for the next report whose array holds a named event and pick
 * that event out, so the register sent at start is passed over. The tests cover the foreground
 * tracker, the stats reporter's holding, batching and resending of reports, and the eCPM store's
 * latest and mean values.
 */
package stats

import ads.lifecycle.ForegroundTracker
import app.adloader.ConfigServer
import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvator.ads.ad.data.OptAdInfoInner
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import ecpm.EcpmReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An ad network's full-screen activity, as the config's filter names it. */
class FilteredAdActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class AdStatsTest {

    /**
     * Made anew for each test in setUp and closed in tearDown; its reply is the body every report
     * gets back.
     */
    private lateinit var server: ConfigServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val tracker get() = ForegroundTracker.getTracker()

    /**
     * Builds the unit from JSON with adType 2 and placement "inter_1" fixed, so unit(7, 4) gives
     * instanceId 7, platformId 4 and adId "unit-7".
     */
    private fun unit(instanceId: Long, platformId: Int) =
        Gson().fromJson("""{"instanceId":$instanceId,"platformId":$platformId,"adType":2,"placementId":"inter_1","adId":"unit-$instanceId"}""",
            OptAdInfoInner::class.java)

    /** Starts the SDK with the ad-event address on the local server. */
    private fun startSdk(filtered: List<String>? = null) {
        // A null filter, the default, passes no activity filter to the SDK.
        OptAdSdk.initialize(app, OptAdSdkConfig.Builder().setAdEventUrl(server.url("/ad"))
            .setFilterForegroundActivity(filtered).build())
    }

    /**
     * A null body means server.next waited in vain, and the test fails with that message;
     * otherwise the body must be a JSON array of objects.
     */
    private fun events(body: String?): List<JsonObject> {
        assertNotNull("no report reached the server", body)
        return JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }
    }

    private fun names(body: String) = events(body).map { it["event"].asString }

    /** The next report to the ad-event address that holds the named event (others, e.g. the start's register, are passed over). */
    private fun next(name: String, seconds: Long = 10) = server.next("/ad", seconds) { name in names(it) }

    /**
     * Takes the first event of that name from the first report that holds it.
     */
    private fun nextEvent(name: String) = events(next(name)).first { it["event"].asString == name }

    @Before
    fun setUp() {
        server = ConfigServer()
        // The tests treat code 0 as an accepted report;
        // aReportTheServerRefusesWaitsForTheNextPrepare swaps in code 3 for a refusal.
        server.reply = """{"code":0}"""
        startSdk()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun comingBackWithinFiveSecondsOfTheCurrentAdReportsTheReturnOnce() {
        // setup() runs create, start and resume, so the tracker sees the app come to the
        // foreground.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(tracker.isForeground())
        // The current ad is set before the app leaves, so the return is reported against unit 7 of
        // network 4 in scene "home".
        tracker.setCurrentAd(unit(7, 4), "home", null)

        screen.pause().stop()
        assertTrue(tracker.isInBackground())
        screen.restart().resume()
        assertFalse(tracker.isInBackground())
        val back = nextEvent("foreground_return")
        assertEquals("home", back["scene_name"].asString)
        assertEquals(7, back["instance_id"].asLong)
        assertEquals(4, back["adn_id"].asInt)
        // The return came within five seconds, so the reported duration is below 5000.
        assertTrue(back["duration"].asLong in 0..4999)

        // A second return for the same ad is not reported.
        screen.pause().stop()
        screen.restart().resume()
        // Waits 2 seconds instead of 10; null means no report holding that event arrived in that
        // time.
        assertNull(next("foreground_return", 2))
        screen.pause().stop().destroy()
    }

    @Test
    fun anActivityTheConfigFiltersNeverBringsTheAppToTheForeground() {
        // Starts the SDK again, this time naming the activity class by its simple name.
        startSdk(listOf("FilteredAdActivity"))
        val ad = Robolectric.buildActivity(FilteredAdActivity::class.java).setup()
        // The filtered activity is on top, yet alone it does not put the app in the foreground.
        assertFalse(tracker.isForeground())
        assertTrue(tracker.getTopActivity() is FilteredAdActivity)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(tracker.isForeground())
        screen.pause().stop().destroy()
        ad.pause().stop().destroy()
        assertFalse(tracker.isForeground())
    }

    @Test
    fun reportsWaitUntilTheSdkRegistersThenGoTogetherAndThenOneByOne() {
        // While the process is inactive the two reports are held, and prepareReport then sends
        // them together in the order they were made.
        AdStatsReporter.setProcessActive(false)
        AdStatsReporter.reportHasAd("inter_1", 2, "home")
        AdStatsReporter.reportQueryResult("inter_1", 2, "home", true)
        AdStatsReporter.setProcessActive(true)
        AdStatsReporter.prepareReport(app)
        // The batch may hold other events, so only those of placement "inter_1" are compared.
        val batch = events(next("has_ad")).filter { it["placement_id"]?.asString == "inter_1" }
        assertEquals(listOf("has_ad", "has_ad_result"), batch.map { it["event"].asString })
        assertEquals("inter_1", batch[1]["placement_id"].asString)
        assertEquals("home", batch[1]["scene_name"].asString)
        // A query result of true is sent as status 1.
        assertEquals(1, batch[1]["status"].asInt)

        val info = unit(9, 4)
        info.setEcpm(3.5)
        AdStatsReporter.reportShow(info, "level_end", 1200, "req-1", null, true)
        // After the batch, this report goes on its own without another prepare.
        val show = nextEvent("show_result")
        assertEquals(9, show["instance_id"].asLong)
        assertEquals("level_end", show["scene_name"].asString)
        assertEquals(1200, show["show_time"].asLong)
        assertEquals("req-1", show["request_id"].asString)
        // The revenue is the eCPM set on the unit, 3.5.
        assertEquals(3.5, show["revenue"].asDouble, 0.0)
        assertEquals(1, show["status"].asInt)
    }

    @Test
    fun aReportTheServerRefusesWaitsForTheNextPrepare() {
        server.reply = """{"code":3}"""
        // The reporter sends this at once, and the server answers it with code 3.
        AdStatsReporter.reportError(-5004, IllegalStateException("boom"), "k", 2, 9, 4, null)
        assertNotNull(next("error"))
        server.reply = """{"code":0}"""
        // The refusal reaches the reporter after the server has answered: prepare until it has.
        var sent: String? = null
        // Up to 10 prepares, each waiting 1 second, since the reporter learns of the refusal only
        // after the answer; once it has, the next prepare sends the error again.
        for (i in 0 until 10) {
            AdStatsReporter.prepareReport(app)
            sent = next("error", 1)
            if (sent != null) break
        }
        val error = events(sent).first { it["event"].asString == "error" }
        assertEquals(-5004, error["code"].asInt)
        // The message is the throwable's toString: its class name, a colon and its message.
        assertEquals("java.lang.IllegalStateException: boom", error["message"].asString)
    }

    @Test
    fun theEcpmStoreKeepsTheLatestAndTheMeanPerUnit() {
        val ecpm = EcpmReporter.getInstance()
        // None yet: the 0.01 minimum floor.
        assertEquals(0.01, ecpm.getAverageEcpm("u1", 0.75), 0.0)
        assertEquals(0.0, ecpm.getCachedEcpm("u1"), 0.0)

        ecpm.reportLoaded("u1", 2.0)
        ecpm.reportRevenue("u1", 4.0)
        assertEquals(4.0, ecpm.getCachedEcpm("u1"), 0.0)
        // The latest is the revenue of 4.0; the mean of 2.0 and 4.0 is 3.0, times 0.75 gives 2.25.
        assertEquals(3.0 * 0.75, ecpm.getAverageEcpm("u1", 0.75), 1e-9)

        // A floor that did not fill at or below the latest drops it; the mean stays.
        ecpm.reportLoadFailed("u1", 5.0)
        assertEquals(4.0, ecpm.getCachedEcpm("u1"), 0.0)
        // A failure at 4.0, not above the latest, clears it to 0.0, while the mean stays 3.0 and
        // gives 1.8 at 0.6.
        ecpm.reportLoadFailed("u1", 4.0)
        assertEquals(0.0, ecpm.getCachedEcpm("u1"), 0.0)
        assertEquals(3.0 * 0.6, ecpm.getAverageEcpm("u1", 0.6), 1e-9)

        // A probe's price is also the latest of the DYNAMIC unit it is paired with.
        ecpm.reportDynamicPair("probe", "dyn", 0)
        ecpm.saveEcpm("probe", 6.0)
        assertEquals(6.0, ecpm.getCachedEcpm("dyn"), 0.0)
        // The probe's only value is 6.0, so its mean at 0.7 is 4.2.
        assertEquals(6.0 * 0.7, ecpm.getAverageEcpm("probe", 0.7), 1e-9)
        // A price reported for "dyn" itself replaces the 6.0 it took from the probe.
        ecpm.reportPrice("dyn", 7.5)
        assertEquals(7.5, ecpm.getCachedEcpm("dyn"), 0.0)
    }
}
