package analytics

import analytics.events.InteractLaunchEvent
import analytics.events.LaunchEvent
import analytics.events.UpdateVersionEvent
import app.analytics.AnalyticsConfig
import app.analytics.EventLogger
import app.analytics.EventReporter
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import common.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AnalyticsReportTest {

    private lateinit var server: LocalServer
    private val config = AnalyticsConfig.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.init(app)
        server = LocalServer()
        config.setUrl(server.url("/event"))
        config.setCoreUrl(server.url("/core"))
        config.setUserId("u1")
        EventLogger.enabled = true
    }

    @After
    fun tearDown() {
        config.timeZone = TimeZone.getTimeZone("GMT-5")
        EventLogger.enabled = true
        server.close()
    }

    private fun event(hit: LocalServer.Hit?): JsonObject {
        assertNotNull("no report reached the server", hit)
        return JsonParser.parseString(hit!!.body).asJsonArray[0].asJsonObject
    }

    /** Sends a named event and checks it is the next report: everything submitted before it has been handled. */
    private fun assertNothingElseSent() {
        EventLogger.logFunctionUse("sentinel", "1")
        assertEquals("Core_Function_Use_SuxD", event(server.next())["event"].asString)
    }

    /** A time zone in which it is now 00:30, so an hour ago was yesterday. */
    private fun zoneJustAfterMidnight(now: Long): TimeZone {
        val utcMinutes = ((now / 60_000) % 1440).toInt()
        var offset = Math.floorMod(30 - utcMinutes, 1440)
        if (offset >= 720) offset -= 1440
        val sign = if (offset < 0) "-" else "+"
        val abs = Math.abs(offset)
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", sign, abs / 60, abs % 60))
    }

    @Test
    fun launchGoesToTheCoreAddressWithItsParametersAtMostOnceInThreeHours() {
        EventReporter.getInstance().submit(LaunchEvent.createIfAllowed(app))
        val hit = server.next()
        assertEquals("/core", hit?.path)
        val launch = event(hit)
        assertEquals("launch", launch["event"].asString)
        assertEquals("u1", launch["user_id"].asString)
        assertNotNull(launch["timestamp"])

        // Within three hours on the same day: held back.
        EventReporter.getInstance().submit(LaunchEvent.createIfAllowed(app))
        assertNothingElseSent()

        // Three hours and a second later: sent again.
        PrefsUtil.putLong("event_launch_time_u1", System.currentTimeMillis() - 3 * 3_600_000L - 1_000)
        EventReporter.getInstance().submit(LaunchEvent.createIfAllowed(app))
        assertEquals("launch", event(server.next())["event"].asString)
    }

    @Test
    fun interactLaunchOnANewDayIsSentEarlyAndBringsAFreshLaunch() {
        val now = System.currentTimeMillis()
        config.timeZone = zoneJustAfterMidnight(now)
        PrefsUtil.putLong("event_interact_time_l_u1", now - 3_600_000L)
        PrefsUtil.putLong("event_launch_time_u1", now - 600_000L)

        EventReporter.getInstance().submit(InteractLaunchEvent.createIfAllowed(app))

        assertEquals("interact_launch", event(server.next())["event"].asString)
        assertEquals("launch", event(server.next())["event"].asString)
    }

    @Test
    fun namedEventsGoToTheEventAddressOnlyWhileEnabled() {
        EventLogger.logPushShow("push_7")
        val hit = server.next()
        assertEquals("/event", hit?.path)
        val shown = event(hit)
        assertEquals("Sum_Push_Show_PNNkY", shown["event"].asString)
        assertEquals("push_7", shown["param"].asString)
        assertFalse(shown.has("value"))

        EventLogger.enabled = false
        EventLogger.logPushShow("push_8")
        EventLogger.enabled = true
        assertNothingElseSent()
    }

    @Test
    fun aReportThatFailsEveryTryIsKeptAndSentAgainAfterTheNextSuccess() {
        server.status = 500
        EventReporter.getInstance().submit(UpdateVersionEvent())
        repeat(5) { assertEquals("updateVersion", event(server.next())["event"].asString) }

        server.status = 200
        EventLogger.logFunctionUse("use", "1")
        assertEquals("Core_Function_Use_SuxD", event(server.next())["event"].asString)
        assertEquals("updateVersion", event(server.next())["event"].asString)
    }
}
