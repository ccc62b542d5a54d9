/*
 * Builds the quiz-style notification views on the four style-2 layouts: question text, app icon
 * and two answer buttons, each of which opens the app with the answer it shows. The KinjQuiz is
 * read once from the bundle's KEY_QUIZ entry. bindQuizButtons uses aCorrect to decide which button
 * gets the right answer and attaches a separate NotifyManager PendingIntent to each button. As in
 * the other styles, each hook checks shared PushRotation state, and on the other path it makes one
 * PushRotation call chosen by AbstractRandom instead of binding. No hook here loads an image.
 */
package app.notification.style

import android.os.Bundle
import android.widget.RemoteViews
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import com.valneren.verse.data.KinjQuiz
import com.valneren.verse.notification.NotifyManager
import com.blankj.utilcode.util.Utils
import random.AbstractRandom

// Implements quiz-style notification with A/B choice buttons

class QuizNotification(
    message: BaseMessage,
    data: MessageData
) : BaseNotification(
    message, data,
    R.layout.kinj_notification_bible_normal_style_2,
    R.layout.kinj_notification_bible_expand_style_2,
    R.layout.kinj_notification_bible_normal_12_style_2,
    R.layout.kinj_notification_bible_expand_12_style_2
) {

    /**
     * Null when msgData.bundle is null or has no KEY_QUIZ entry. bindQuizButtons then takes its
     * else branch with both answers null.
     */
    val quiz: KinjQuiz? = msgData.bundle?.getParcelable<KinjQuiz>("KEY_QUIZ")

    override fun bindBase(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> bindText(remoteViews)
            2 -> when (AbstractRandom.nextIntBound(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14L)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }
        }
    }

    /**
     * Together with fillExpand, this is one of only two hooks that bind answer buttons, and it
     * serves the Android 12+ expanded view built by buildExpand12View.
     */
    override fun fillNormal(remoteViews: RemoteViews) {
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            bindText(remoteViews)
            bindAppIcon(remoteViews)
            bindQuizButtons(remoteViews)
        }
    }

    override fun fillExpand(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                bindText(remoteViews)
                bindAppIcon(remoteViews)
                bindQuizButtons(remoteViews)
            }
            2 -> when (AbstractRandom.nextIntBound(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14L)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }
        }
    }

    /**
     * Used by buildNormalView for the collapsed view, which shows text and icon but no answer
     * buttons.
     */
    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            bindText(remoteViews)
            bindAppIcon(remoteViews)
        }
    }

    fun bindQuizButtons(views: RemoteViews) {
        var answerA: String? = null
        var answerB: String? = null

        // Button A holds the right answer when aCorrect is set, else the wrong one
        if (quiz != null && quiz.aCorrect) {
            views.setTextViewText(R.id.notification_id_style_2_btn_text_a, quiz.rightAnswer)
            views.setTextViewText(R.id.notification_id_style_2_btn_text_b, quiz.getErrorAnswer())
            answerA = quiz.rightAnswer
            answerB = quiz.getErrorAnswer()
        } else {
            // A null quiz lands here too, so both buttons get null text and both selected answers
            // stay null.
            views.setTextViewText(R.id.notification_id_style_2_btn_text_a, quiz?.getErrorAnswer())
            views.setTextViewText(R.id.notification_id_style_2_btn_text_b, quiz?.rightAnswer)
            answerA = quiz?.getErrorAnswer()
            answerB = quiz?.rightAnswer
        }

        // Each button gets its own copy of msgData.bundle, so setting key_quiz_sel_answer for A
        // neither overwrites B's value nor changes the shared bundle. A null bundle yields null
        // push_other_params.
        val intent1 = NotifyManager.createIntent(Utils.getApp(), message, msgData).apply {
            val params = (msgData.bundle?.clone() as? Bundle)?.apply {
                putString("key_quiz_sel_answer", answerA)
            }
            putExtra("push_other_params", params)
        }
        val intent2 = NotifyManager.createIntent(Utils.getApp(), message, msgData).apply {
            val params = (msgData.bundle?.clone() as? Bundle)?.apply {
                putString("key_quiz_sel_answer", answerB)
            }
            putExtra("push_other_params", params)
        }

        // With debugFlag set, both intents are still built, but no click handler is attached to
        // either button.
        if (PushRotation.debugFlag) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            val notificationId = msgData.notificationId
            // The +1 and +2 offsets give the buttons distinct numbers: for example, notificationId
            // 100 passes 101 for A and 102 for B. Near Int.MAX_VALUE the sum wraps to a negative
            // value.
            val pi1 = NotifyManager.createPendingIntent(
                Utils.getApp(), message, msgData, intent1, notificationId + 1
            )
            val pi2 = NotifyManager.createPendingIntent(
                Utils.getApp(), message, msgData, intent2, notificationId + 2
            )
            views.setOnClickPendingIntent(R.id.notification_id_style_2_btn_a, pi1)
            views.setOnClickPendingIntent(R.id.notification_id_style_2_btn_b, pi2)
        }
    }
}
