/*
 * Checks the app's startup wiring under Robolectric: KinjApplication, the launcher
 * KinjMainActivity, and the Flutter engine in EngineManager, whose dartExecutor is the messenger.
 * No Dart code runs, so the tests play Dart's part by sending or handling messages on the Pigeon
 * channel names with StandardMessageCodec. Host handlers are called by sending to NativeMain
 * channels, and FlutterMain calls are caught by handlers that record what arrives. Push intents
 * are checked as the maps that reach onPushClick, a guide dialog's flow is followed to its
 * analytics log line, and SpStore writes are checked in MMKV. A channel name that differs from the
 * generated one by any character leaves its message unhandled.
 */
package com.valneren.verse

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.common.SpStore
import app.pigeon.bridge.NativeMainImpl
import app.pigeon.bridge.wrap
import appicon.AppIconRenderer
import com.tencent.mmkv.MMKV
import com.valneren.truth.reading.daily.R
import com.valneren.verse.activity.KinjPermissionManagerActivity
import com.valneren.verse.data.KinjQuiz
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import permission.guide.NotificationGuideDialog
import v4.HostType

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter, so each use reads the engine the application started; it throws if EngineManager
     * holds none.
     */
    private val messenger get() = EngineManager.engine!!.dartExecutor

    /** Plays the Dart side of one channel: records what arrives and answers with [answer]. */
    private fun dartHandles(channel: String, answer: Any?): MutableList<Any?> {
        val received = mutableListOf<Any?>()
        BasicMessageChannel(messenger, channel, StandardMessageCodec.INSTANCE).setMessageHandler { message, reply ->
            received.add(message)
            // The answer is sent as given; the assertions below show what FlutterMain's callers
            // get back from it.
            reply.reply(answer)
        }
        return received
    }

    @Test
    fun theApplicationStartsTheEngineAndTheLauncherRunsOnItsChannels() {
        // Robolectric creates the manifest's application before the test, so KinjApplication's
        // startup has already run and the engine exists.
        assertTrue(RuntimeEnvironment.getApplication() is KinjApplication)
        val activity = Robolectric.buildActivity(KinjMainActivity::class.java).setup().get()
        assertTrue(!activity.isFinishing)
        assertTrue(NativeMainImpl.inMainProcess())

        // Dart's main() reports in over NativeMain and gets the Pigeon reply [null].
        var reply: Any? = "none"
        BasicMessageChannel(messenger, "dev.flutter.pigeon.NativeMain.mainRunCompleted", StandardMessageCodec.INSTANCE)
            .send(null) { reply = it }
        // There is no looper idle between the send and this check, so the reply must arrive during
        // send.
        assertEquals(listOf(null), reply)
        assertTrue(NativeMainImpl.isMainRunCompleted)

        // FlutterMain's calls reach Dart and bring its answers back; no answer gives the default.
        val resident = mapOf("key_resident_installed_day" to 3, "key_resident_mood" to "HAPPY", "key_resident_is_today_amened" to true)
        dartHandles("dev.flutter.pigeon.FlutterMain.queryResidentInfo", resident)
        dartHandles("dev.flutter.pigeon.FlutterMain.isPlanOn", true)
        runBlocking {
            // wrap takes the default as its first argument; for these two channels a handler
            // answers, so the values come from the handler.
            assertEquals(resident, EngineManager.flutterMain.wrap(emptyMap<String, Any>()) { queryResidentInfo(it) })
            assertEquals(true, EngineManager.flutterMain.wrap(false) { isPlanOn(it) })
            // No handler is set on these two channels, so wrap returns the defaults it was given,
            // false and the empty default string.
            assertEquals(false, EngineManager.flutterMain.wrap(false) { isTodayNightAmen(it) })
            assertEquals("", EngineManager.flutterMain.wrap("") { getRandomPushImgPath(it) })
        }
        val shown = dartHandles("dev.flutter.pigeon.FlutterMain.onPushShow", null)
        EngineManager.flutterMain!!.onPushShow(PushType.QUIZ.name) { }
        // One message arrived, and its payload is the argument list, which holds the push type's
        // name: [["QUIZ"]].
        assertEquals(listOf(listOf("QUIZ")), shown)
    }

    @Test
    fun aPushIntentsExtrasReachFlutterOnCreateAndOnNewIntent() {
        // The handler is set before any launcher is built, so the first push click is recorded.
        val opened = dartHandles("dev.flutter.pigeon.FlutterMain.onPushClick", null)
        val controller = Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        assertEquals("a plain launch is no push", 0, opened.size)

        // The quiz is a parcelable in the extras but does not appear in the expected map below;
        // only the string and string-list entries of push_other_params reach Flutter.
        val quiz = KinjQuiz("q1", "Who built the ark?", "Noah", listOf("Noah", "Moses"), aCorrect = true)
        val quizPush = Intent(RuntimeEnvironment.getApplication(), KinjMainActivity::class.java)
            .putExtra("push_other_params", Bundle().apply {
                putParcelable("KEY_QUIZ", quiz)
                putString("key_quiz_sel_answer", "Noah")
                putStringArrayList("key_quiz_answer_list", arrayListOf("Noah", "Moses"))
            })
            .putExtra("push_host_type", HostType.SYS_COMMON)
            .putExtra("push_nav_from", PushType.QUIZ)
            .putExtra("push_nav_to", PageType.QUIZ)
            .putExtra("push_id", 7001)
        // A second launcher is built from the push intent, and its creation forwards the extras to
        // Flutter.
        Robolectric.buildActivity(KinjMainActivity::class.java, quizPush).setup()
        // Enum extras arrive as their names and push_id as an int, all in one message.
        assertEquals(
            listOf(mapOf(
                "push_host_type" to "SYS_COMMON",
                "push_nav_from" to "QUIZ",
                "push_nav_to" to "QUIZ",
                "push_id" to 7001,
                "push_other_params" to mapOf("key_quiz_sel_answer" to "Noah", "key_quiz_answer_list" to listOf("Noah", "Moses")),
            )),
            opened.single()
        )

        // The running launcher gets the resident notification's AMEN button as a new intent.
        controller.newIntent(Intent(RuntimeEnvironment.getApplication(), KinjMainActivity::class.java)
            .putExtra("push_host_type", HostType.SYS_FOREGROUND)
            .putExtra("push_nav_from", PushType.RESIDENT)
            .putExtra("push_nav_to", PageType.AMEN)
            .putExtra("push_id", 11001))
        // The second message comes from onNewIntent on the running launcher; with no
        // push_other_params extra, that key arrives as null.
        assertEquals(
            listOf(mapOf(
                "push_host_type" to "SYS_FOREGROUND",
                "push_nav_from" to "RESIDENT",
                "push_nav_to" to "AMEN",
                "push_id" to 11001,
                "push_other_params" to null,
            )),
            opened[1]
        )
    }

    @Test
    fun dartOpensThePermissionScreenFromTheRunningLauncher() {
        val launcher = Robolectric.buildActivity(KinjMainActivity::class.java).setup().get()
        var reply: Any? = "none"
        // Dart's call makes the running launcher start the permission screen, which shows up as
        // the launcher's next started activity.
        BasicMessageChannel(messenger, "dev.flutter.pigeon.NativeMain.openPermissionManager", StandardMessageCodec.INSTANCE)
            .send(null) { reply = it }
        assertEquals(listOf(null), reply)
        assertEquals(KinjPermissionManagerActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGuideDialogShownFromDartLogsTheHomeAsWhereItOpened() {
        // Process-wide; it is reset before the launcher starts so that a value from another test
        // cannot change this flow.
        AppIconRenderer.lastCheckTime = 0
        val launcher = Robolectric.buildActivity(KinjMainActivity::class.java).setup().get()
        BasicMessageChannel(messenger, "dev.flutter.pigeon.NativeMain.showNotificationGuide", StandardMessageCodec.INSTANCE).send(null) { }
        // Idling commits the dialog's fragment transaction, so the lookup by its "notice" tag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle()
        val guide = launcher.supportFragmentManager.findFragmentByTag("notice") as NotificationGuideDialog
        // The button starts the notification settings, and that started intent is what the result
        // below answers.
        guide.requireView().findViewById<View>(R.id.action_open).performClick()

        // Back from the settings with notifications on: the app's tracker logs the home open location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // Delivering the result for the settings intent makes the dialog check the notification
        // state again.
        shadowOf(launcher).receiveResult(shadowOf(launcher).nextStartedActivity, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The tracker's output is read from ShadowLog under the FirebaseAnalytics tag, and the
        // message must match exactly.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "event kinj_permission_openlocation_home" })
    }

    @Test
    fun spStoreKeepsItsValuesInMmkvAfterTheStart() {
        // SpStore is used here without any setup, after the application's start.
        SpStore.putLong("KEY_LAST_PLAN_TYPE", 1L)
        SpStore.putString("resident_info", "{}")
        assertEquals(1L, SpStore.getLong("KEY_LAST_PLAN_TYPE", 0L))
        assertEquals("{}", SpStore.getString("resident_info"))
        assertEquals(1L, MMKV.mmkvWithID("BibleSpUtils").decodeLong("KEY_LAST_PLAN_TYPE", 0L))
        // The mode 0 is MODE_PRIVATE; the same-named SharedPreferences file lacks the key, so the
        // value lives in MMKV alone.
        assertEquals(false, RuntimeEnvironment.getApplication().getSharedPreferences("BibleSpUtils", 0).contains("KEY_LAST_PLAN_TYPE"))
    }
}
