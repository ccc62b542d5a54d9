/*
 * Tests registration reporting against a local ConfigServer. setUp clears the
 * RegisterReportManager singleton and points AdConfigManager2's config and event addresses at that
 * server, so each test starts with a fresh manager and its reports can be read back with
 * server.next. The tests drive three paths: the SDK start, RegisterReportManager's register and
 * resume calls, and the uploader from SdkInitializer. A pending resume is carried across manager
 * instances by the "key_need_report_register" flag in SharedPrefsUtil, which the second test sets,
 * reads and relies on.
 */
package app.adloader

import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParser
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.SharedPrefsUtil
import sdkinit.SdkInitializer
import upload.ReportItem
import upload.ReportUploader
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RegisterReportTest {

    private lateinit var server: ConfigServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.init(app)
        // Nulling the instance makes getInstance build a new manager, so registration state from
        // an earlier test does not carry over.
        RegisterReportManager.instance = null
        server = ConfigServer()
        // The report address answers code 0 (taken): a refused report would wait and go again later.
        server.reply = """{"code":0}"""
        // Both addresses point at the one server and are told apart only by path, "/config" or
        // "/event".
        AdConfigManager2.getInstance().setConfig(OptAdSdkConfig.Builder()
            .setAdUrl(server.url("/config")).setAdEventUrl(server.url("/event")).build())
    }

    @After
    fun tearDown() = server.close()

    /**
     * Accepts a body whose JSON array holds any element with "event" equal to "register". It is
     * reached only for "/event" bodies, because next checks the path before calling match.
     */
    private fun isRegister(body: String) =
        JsonParser.parseString(body).asJsonArray.any { it.asJsonObject["event"]?.asString == "register" }

    @Test
    fun theSdkStartRegistersAndReportsItToTheEventAddress() {
        OptAdSdk.initialize(app, AdConfigManager2.getInstance().config)

        // next passes over other "/event" posts until a register report comes or ten seconds run
        // out.
        assertNotNull("no register report", server.next("/event") { isRegister(it) })
        assertTrue(RegisterReportManager.getInstance().isRegistered)
        // The SDK's start has finished, so the networks of a loaded config may now be set up.
        assertFalse(AdConfigManager2.getInstance().isAdnInitDeferred)
    }

    @Test
    fun aResumeBeforeRegistrationIsReportedOnlyWhenARetriedRegistrationFinds() {
        val manager = RegisterReportManager.getInstance()
        // With the flag cleared there is no pending resume, so this reportRegister call is
        // expected to post no register report within two seconds.
        SharedPrefsUtil.putBoolean(app, "key_need_report_register", false)
        manager.reportRegister(app, false, true)
        assertNull(server.next("/event", 2) { isRegister(it) })

        // A new, unregistered manager only records the resume in the flag instead of posting it,
        // as the check on the flag below shows.
        RegisterReportManager.instance = null
        RegisterReportManager.getInstance().onAppResume(app)
        assertTrue(SharedPrefsUtil.getBoolean(app, "key_need_report_register", false))
        // The retried registration finds the flag set and posts the register report.
        RegisterReportManager.getInstance().reportRegister(app, false, true)
        assertNotNull(server.next("/event") { isRegister(it) })

        // Registered: a resume reports at once.
        RegisterReportManager.getInstance().onAppResume(app)
        assertNotNull(server.next("/event") { isRegister(it) })

        // The remembered resume was reported once: a later retried start does not report it again.
        RegisterReportManager.instance = null
        RegisterReportManager.getInstance().reportRegister(app, false, true)
        assertNull(server.next("/event", 2) { isRegister(it) })
    }

    @Test
    fun theReportUploaderPostsItsReportsAsOneArrayAndHearsTheServersCode() {
        RegisterReportManager.getInstance().reportRegister(app, false, false)
        val uploader = SdkInitializer.getUploader()
        val outcomes = LinkedBlockingQueue<String>()
        val callback = object : ReportUploader.ReportResultCallback {
            override fun onSuccess(reportList: Collection<ReportItem>) { outcomes.add("success ${reportList.size}") }
            override fun onFailure(reportList: Collection<ReportItem>, e: Exception) { outcomes.add("failure ${reportList.size}") }
        }
        // Three items with an empty one in the middle: the expected body drops it, yet the success
        // callback still counts all 3.
        val items = listOf(ReportItem("""{"a":1}"""), ReportItem(""), ReportItem("""{"b":2}"""))

        server.reply = """{"code":0}"""
        // Empty items are left out of the body.
        val body = uploader.upload(items, callback)
        assertEquals("""[{"a":1},{"b":2}]""", body)
        // The server must have received exactly the string that upload returned.
        assertNotNull(server.next("/event") { it == body })
        assertEquals("success 3", outcomes.poll(10, TimeUnit.SECONDS))

        // A reply with code 3 goes to onFailure, again with all 3 items.
        server.reply = """{"code":3}"""
        uploader.upload(items, callback)
        assertEquals("failure 3", outcomes.poll(10, TimeUnit.SECONDS))

        // One item that is not a JSON object: nothing is sent and the callback is not told.
        assertNull(uploader.upload(listOf(ReportItem("""{"a":1}"""), ReportItem("oops")), callback))
        // A one-second poll that returns null shows no callback came for the refused batch.
        assertNull(outcomes.poll(1, TimeUnit.SECONDS))
    }
}
