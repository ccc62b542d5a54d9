/*
 * Fills the style-5 notification layouts with a two-choice quiz read from the message bundle under
 * KEY_QUIZ. fillNormal and fillExpand bind text, app icon and the quiz buttons; fillExpand12 binds
 * only text and app icon; bindBase binds only text and does not call super. bindQuizButtons puts
 * the right and wrong answers on buttons A and B according to quiz.aCorrect. Each button gets its
 * own PendingIntent, carrying its answer in a copy of the message bundle. Every fill method first
 * branches on PushRotation state, and its other branch only makes a random PushRotation call.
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

class QuizNotification2(message: BaseMessage, data: MessageData) :
    BaseNotification(
        message, data,
        R.layout.kinj_notification_bible_normal_style_5,
        R.layout.kinj_notification_bible_expand_style_5,
        R.layout.kinj_notification_bible_normal_12_style_5,
        R.layout.kinj_notification_bible_expand_12_style_5
    ) {

    /**
     * Null when there is no bundle or no KEY_QUIZ entry; bindQuizButtons still runs with a null
     * quiz and takes its else branch.
     */
    private val quiz = msgData.bundle?.getParcelable<KinjQuiz>("KEY_QUIZ")

    /**
     * Replaces the base binding without calling super. Slot 1 binds only the text. Slot 2 makes
     * one PushRotation call chosen by a random value below 10; 7 matches no branch.
     */
    override fun bindBase(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                bindText(remoteViews)
            }

            2 -> when (AbstractRandom.DEFAULT.nextIntBound(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }
        }
    }

    /**
     * More than 100 entries in defaultValues leads to a random PushRotation call and an unbound
     * view. Otherwise text, app icon and quiz buttons are bound.
     */
    override fun fillNormal(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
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

    /**
     * Slot 1 binds the same three parts as fillNormal; slot 2 makes only a random PushRotation
     * call.
     */
    override fun fillExpand(remoteViews: RemoteViews) {
        when (PushRotation.selectSlot(true)) {
            1 -> {
                bindText(remoteViews)
                bindAppIcon(remoteViews)
                bindQuizButtons(remoteViews)
            }

            2 -> when (AbstractRandom.DEFAULT.nextIntBound(10)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("11")
                3 -> PushRotation.advanceInt(12)
                4 -> PushRotation.advanceInt(13)
                5 -> PushRotation.advanceLong(14)
                6 -> PushRotation.advanceInt(145)
                8 -> PushRotation.ifSlotMatches("115")
                9 -> PushRotation.advanceInt(135)
            }
        }
    }

    /**
     * Unlike the other expanded layout, this branch binds no quiz buttons.
     */
    override fun fillExpand12(remoteViews: RemoteViews) {
        if (PushRotation.defaultValues.size > 100) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            bindText(remoteViews)
            bindAppIcon(remoteViews)
        }
    }

    /**
     * A null quiz, or aCorrect false or null, takes the else branch, so button A gets the wrong
     * answer. With a null quiz both labels become "❌null" and both selected answers are null.
     */
    private fun bindQuizButtons(views: RemoteViews) {
        var btnAValue: String? = null
        var btnBValue: String? = null
        // Comparing with true keeps a null quiz or null aCorrect from throwing. Inside this branch
        // quiz is smart-cast to non-null.
        if (quiz?.aCorrect == true) {
            views.setTextViewText(
                R.id.notification_id_style_2_btn_text_a,
                formatAnswer(quiz.rightAnswer)
            )
            views.setTextViewText(
                R.id.notification_id_style_2_btn_text_b,
                formatAnswer(quiz.getErrorAnswer())
            )
            // The raw answers, without the mark added by formatAnswer, are what each button sends
            // when clicked.
            btnAValue = quiz.rightAnswer
            btnBValue = quiz.getErrorAnswer()
        } else {
            views.setTextViewText(
                R.id.notification_id_style_2_btn_text_a,
                formatAnswer(quiz?.getErrorAnswer())
            )
            views.setTextViewText(
                R.id.notification_id_style_2_btn_text_b,
                formatAnswer(quiz?.rightAnswer)
            )
            btnAValue = quiz?.getErrorAnswer()
            btnBValue = quiz?.rightAnswer
        }
        // Two separate intents are built so that each button carries its own selected answer.
        val intent1 = NotifyManager.createIntentDefault(Utils.getApp(), message, msgData)
        // 设置透传的类型和参数
        val args1 = msgData.bundle?.clone() as Bundle?
        args1?.putString("key_quiz_sel_answer", btnAValue)
        intent1.putExtra("push_other_params", args1)

        val intent2 = NotifyManager.createIntentDefault(Utils.getApp(), message, msgData)
        // 设置透传的类型和参数
        val args2 = msgData.bundle?.clone() as Bundle?
        args2?.putString("key_quiz_sel_answer", btnBValue)
        intent2.putExtra("push_other_params", args2)
        // With debugFlag set, both intents are built but no click handler is attached; one random
        // PushRotation call is made instead.
        if (PushRotation.debugFlag) {
            when (AbstractRandom.DEFAULT.nextIntBound(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
            return
        }
        // Each createPendingIntent call gets a different last argument derived from the
        // notification id; for notificationId 100, A gets 101 and B gets 102.
        val uid = msgData.notificationId
        val mIntentA = NotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intent1, uid + 1)
        val mIntentB = NotifyManager.createPendingIntent(Utils.getApp(), message, msgData, intent2, uid + 2)
        views.setOnClickPendingIntent(R.id.notification_id_style_2_btn_a, mIntentA)
        views.setOnClickPendingIntent(R.id.notification_id_style_2_btn_b, mIntentB)
    }

    /**
     * The mark depends only on the answer text, not on which answer is correct. "True" gives
     * "✔️True", "false" gives "❌false", and null gives "❌null".
     */
    private fun formatAnswer(s: String?): String {
        return buildString {
            append(if (s?.lowercase() == "true") "✔️" else "❌")
            append(s)
        }
    }
}
