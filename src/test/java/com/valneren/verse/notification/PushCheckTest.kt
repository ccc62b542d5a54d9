package com.valneren.verse.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.common.SpStore
import app.lifecycle.PushNotifier
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.pigeon.PigeonNotification.PushType
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The push check as the app runs it: the Application starts NotifyManager, a screen unlock
 * (USER_PRESENT) runs the check, the Dart side answers on the FlutterMain channels, and the posted
 * notification is read back from the NotificationManager.
 */
@RunWith(RobolectricTestRunner::class)
class PushCheckTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val zone = TimeZone.getDefault()
    private val hour = 3_600_000L
    private val pushChannels = setOf("Bible_Channel_Id_Push", "bible_channel_id_push_low")

    @Before
    fun leftTheAppAnHourAgo() {
        SpStore.putLong("KEY_EXIT_FOREGROUND_TIME", System.currentTimeMillis() - hour)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Makes the wall clock read hh:mm in the default zone, the way the check reads the time of day. */
    private fun clockAt(hh: Int, mm: Int = 0) {
        val day = 24 * hour
        val offset = ((hh * hour + mm * 60_000L) - System.currentTimeMillis() % day + day) % day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
    }

    /** The Dart side's answer to one FlutterMain call. */
    private fun dart(method: String, answer: Any?) =
        BasicMessageChannel(EngineManager.engine!!.dartExecutor, "dev.flutter.pigeon.FlutterMain.$method", StandardMessageCodec.INSTANCE)
            .setMessageHandler { _, reply -> reply.reply(answer) }

    private fun ago(millis: Long) = System.currentTimeMillis() - millis

    private fun pushedAgo(type: PushType, millis: Long) = PushNotifier.saveLastPushTime(ago(millis), type)

    /**
     * Every push type's time back to "never", all notifications gone. The last push of any type
     * stays as it is, so the 5-minute spacing holds off the periodic check until [unlock].
     */
    private fun freshDay() {
        PushType.values().forEach { PushNotifier.saveLastPushTime(0, it) }
        manager.cancelAll()
    }

    /**
     * Sets when the last push of any type went out (0 = never), unlocks the screen and waits for
     * the check to post; null when nothing came within [waitMs].
     */
    private fun unlock(lastPush: Long = 0, waitMs: Long = 5_000): Notification? {
        PushNotifier.saveLastPushTime(lastPush)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(manager).allNotifications.firstOrNull { it.channelId in pushChannels }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Notification.big(): View = bigContentView.apply(app, FrameLayout(app))

    private fun assertPosted(
        n: Notification?, name: String, channel: String, title: String, layout: Int, content: (String) -> Boolean
    ) {
        assertNotNull("$name: nothing posted", n)
        n!!
        assertEquals(name, channel, n.channelId)
        assertEquals(name, title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(name, layout, n.contentView.layoutId)
        val big = n.big()
        assertEquals(name, title, big.text(R.id.notification_id_title))
        assertTrue("$name: content '${big.text(R.id.notification_id_content)}'", content(big.text(R.id.notification_id_content)))
    }

    private fun arrayOf(id: Int) = app.resources.getStringArray(id).toList()

    @Test
    fun eachMessageIsPostedByTheCheckInsideItsWindow() {
        val high = "Bible_Channel_Id_Push"
        val plans = mapOf("key_plan_str_list" to listOf("Plan A", "Plan B"), "key_plan_id_list" to listOf("p1", "p2"))
        dart("getRandomPushImgPath", "images/kinj_home_background1.jpg")
        listOf("isTodayMorningAmen", "isTodayNightAmen", "isTodayEnterMorningWish", "isTodayEnterNightWish", "isPlanOn")
            .forEach { dart(it, true) }

        // 08:30, morning amen not done yet: the morning prayer (style 1, amen button)
        freshDay(); clockAt(8, 30); dart("isTodayMorningAmen", false)
        unlock().also { n ->
            assertPosted(n, "morning", high, "Morning prayer", R.layout.kinj_notification_bible_normal_12_style_1) {
                it in arrayOf(R.array.kinj_push_txt_dayamen)
            }
            assertEquals("Amen", n!!.big().text(R.id.notification_id_style_1_btn_text))
        }
        dart("isTodayMorningAmen", true)

        // 08:30, amen done, wish page not entered: the morning wish with the mood button (style 4)
        freshDay(); dart("isTodayEnterMorningWish", false)
        unlock().also { n ->
            assertPosted(n, "morning wish", high, "Make a wish", R.layout.kinj_notification_bible_normal_12_style_4) {
                it in arrayOf(R.array.kinj_push_daypray) + arrayOf(R.array.kinj_push_txt_morningpray)
            }
            assertEquals("Happy", n!!.big().text(R.id.notification_id_style_4_btn_a_text))
        }
        dart("isTodayEnterMorningWish", true)

        // 14:00: the quiz; variant 0 is the attract quiz with ✔/❌ answers (style 5)
        freshDay(); clockAt(14); PushNotifier.lastQuizType = 0
        unlock().also { n ->
            assertPosted(n, "quiz", high, "Bible quiz", R.layout.kinj_notification_bible_normal_12_style_5) {
                it.startsWith("Question ")
            }
            assertTrue(n!!.big().text(R.id.notification_id_style_2_btn_text_a).let { it == "✔️True" || it == "❌False" })
        }

        // 11:00, a plan is on and the quiz went out an hour ago: the plan push (two buttons, style 6)
        freshDay(); clockAt(11); pushedAgo(PushType.QUIZ, hour); PushNotifier.lastPlanType = 0
        dart("getNotificationPlanInfo", plans)
        unlock().also { n ->
            assertPosted(n, "plan", high, "Reading plan", R.layout.kinj_notification_bible_normal_12_style_6) {
                it == "Today's plan: Plan A"
            }
            assertEquals("Later", n!!.big().text(R.id.notification_id_style_6_btn_b_text))
        }

        // 11:00, no plan on: the plan-not-started push (style 6)
        freshDay(); pushedAgo(PushType.QUIZ, hour); dart("isPlanOn", false)
        unlock().also { n ->
            assertPosted(n, "plan off", high, "Reading plan", R.layout.kinj_notification_bible_normal_12_style_6) {
                it in arrayOf(R.array.kinj_push_txt_plan) + arrayOf(R.array.kinj_push_plan) + arrayOf(R.array.kinj_push_txt_plaln_unstart)
            }
        }

        // 17:00, night amen not done: the night prayer (style 1)
        freshDay(); clockAt(17); pushedAgo(PushType.QUIZ, hour); dart("isTodayNightAmen", false)
        unlock().also { n ->
            assertPosted(n, "night", high, "Night prayer", R.layout.kinj_notification_bible_normal_12_style_1) {
                it in arrayOf(R.array.kinj_push_txt_nightamen)
            }
        }
        dart("isTodayNightAmen", true)

        // 21:00, night amen done: read the Bible, a verse with its author (style 3)
        freshDay(); clockAt(21); pushedAgo(PushType.QUIZ, hour)
        unlock().also { n ->
            assertPosted(n, "read bible", high, "Holy Bible", R.layout.kinj_notification_bible_normal_12_style_3) {
                it == "Verse 1" || it == "Verse 2"
            }
            assertTrue(n!!.big().text(R.id.tv_author).matches(Regex("--Author [12]")))
        }

        // 21:00, the Bible push went out today: the night wish (style 4)
        freshDay(); pushedAgo(PushType.QUIZ, hour); pushedAgo(PushType.READ_BIBLE, hour); dart("isTodayEnterNightWish", false)
        unlock().also { n ->
            assertPosted(n, "night wish", high, "Make a wish", R.layout.kinj_notification_bible_normal_12_style_4) {
                it in arrayOf(R.array.kinj_push_txt_nightpray)
            }
        }

        // 03:00, two hours after the last push: the daily verse, on the quiet channel (keep style)
        freshDay(); clockAt(3)
        unlock(lastPush = ago(2 * hour)).also { n ->
            assertPosted(n, "daily", "bible_channel_id_push_low", "Verse of the day", R.layout.kinj_notification_bible_normal_12_style_keep) {
                it == "Verse 1" || it == "Verse 2"
            }
            assertEquals("--Author ${n!!.big().text(R.id.notification_id_content).last()}", n.big().text(R.id.tv_author))
        }
    }

    /** Clicks a view of the expanded notification; returns the extras KinjMainActivity was started with. */
    private fun click(n: Notification, id: Int): Bundle {
        n.big().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(KinjMainActivity::class.java.name, started.component!!.className)
        return started.getBundleExtra("push_other_params")!!
    }

    @Test
    fun quizAndPlanButtonsCarryTheChoiceToTheMainActivity() {
        dart("isTodayMorningAmen", true)
        dart("isPlanOn", true)
        dart("getNotificationPlanInfo", mapOf(
            "key_plan_str_list" to listOf("Plan A", "Plan B", "Plan C"), "key_plan_id_list" to listOf("p1", "p2", "p3")))

        // the origin quiz (variant 1, style 2): button A and button B each answer with their own label
        clockAt(14); PushNotifier.lastQuizType = 1
        val quiz = unlock()!!
        val big = quiz.big()
        val answerA = big.text(R.id.notification_id_style_2_btn_text_a)
        val answerB = big.text(R.id.notification_id_style_2_btn_text_b)
        assertEquals(answerA, click(quiz, R.id.notification_id_style_2_btn_a).getString("key_quiz_sel_answer"))
        assertEquals(answerB, click(quiz, R.id.notification_id_style_2_btn_b).getString("key_quiz_sel_answer"))
        val right = click(quiz, R.id.notification_id_style_2_btn_a).getString("key_quiz_right_answer")
        assertTrue(right == answerA || right == answerB)

        // the plan push, variant 1 (style 7): each row opens its own plan
        freshDay(); clockAt(11); pushedAgo(PushType.QUIZ, hour); PushNotifier.lastPlanType = 1
        val plan = unlock()!!
        assertEquals(R.layout.kinj_notification_bible_normal_12_style_7, plan.contentView.layoutId)
        assertEquals("Plan B", plan.big().text(R.id.tv_plan_item_2))
        assertEquals("p1", click(plan, R.id.ll_plan_item_1).getString("key_sel_plan_id"))
        assertEquals("p3", click(plan, R.id.ll_plan_item_3).getString("key_sel_plan_id"))
    }

    @Test
    fun theCheckPostsNothingWithinFiveMinutesOfTheLastPushOrWithoutPermission() {
        clockAt(3)
        assertNull(unlock(lastPush = ago(4 * 60_000L), waitMs = 1_500))

        shadowOf(manager).setNotificationsEnabled(false)
        assertNull(unlock(lastPush = ago(2 * hour), waitMs = 1_500))

        // the daily verse is due all along: once allowed, it is posted
        shadowOf(manager).setNotificationsEnabled(true)
        assertNotNull(unlock(lastPush = ago(2 * hour)))
    }

    @Test
    fun aPlanPushWithoutPlansStillGoesOutAndParsedQuizzesPutTheRightAnswerOnEitherButton() {
        // Flutter says a plan is on but sends no plans: the push still goes out, without a plan name
        clockAt(11); pushedAgo(PushType.QUIZ, hour); PushNotifier.lastPlanType = 0
        dart("isTodayMorningAmen", true)
        dart("isPlanOn", true)
        dart("getNotificationPlanInfo", emptyMap<String, Any>())
        val n = unlock()
        assertNotNull(n)
        assertEquals("Today's plan: ", n!!.big().text(R.id.notification_id_content))

        // quizzes read from the JSON assets get the random aCorrect default
        val sides = (1..40).map { PushNotifier.pickOriginQuiz()!!.aCorrect }.toSet()
        assertEquals(setOf(true, false), sides)
    }
}
