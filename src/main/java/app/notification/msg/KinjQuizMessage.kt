/*
 * Builds the quiz push and alternates between an attract quiz and an origin quiz through
 * lastQuizType, shared in PushNotifier. createMsgData picks the quiz and stores its title, right
 * answer and answers in the bundle. createWidget depends on the dayCount that createMsgData sets,
 * so it must run afterwards. checkTrigger allows the push between 10 and 22 once getRemainingTime
 * reports at least two hours. The count comes from PushRotation.advanceInt(3) rather than a
 * constant.
 */
package app.notification.msg

import app.common.SpStore
import app.common.TimeConstants
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.BaseNotification
import app.notification.style.QuizNotification
import app.notification.style.QuizNotification2
import com.blankj.utilcode.util.TimeUtils as Utils
import com.valneren.verse.data.KinjQuiz
import com.valneren.verse.pigeon.PigeonNotification

class KinjQuizMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.QUIZ, PigeonNotification.PushType.QUIZ) {

    override suspend fun fetchCount(): Int = PushRotation.advanceInt(3)

    override fun isRepeatable(): Boolean {
        // The message is repeatable only when full-screen display is possible and the stored last
        // full-screen quiz time is not today. A missing value reads as 0, which never counts as
        // today.
        return canShowFullScreen()
                && !Utils.isToday(SpStore.getLong("KEY_LAST_SHOW_QUIZ_FSI_TIME", 0))
    }

    private var dayCount: Long = 0

    override suspend fun createMsgData(id: Any?): MessageData
    {
        val push = PushNotifier.quizPush

        dayCount = PushNotifier.lastQuizType
        var quiz: KinjQuiz? =
            if (dayCount == 0L) PushNotifier.pickAttractQuiz()
            else PushNotifier.pickOriginQuiz()

        // If the attract pick is null, the code falls back to an origin quiz and forces dayCount
        // to 1. The next build then stores 1 - 1 = 0 and tries the attract quiz again.
        if (quiz == null) {
            quiz = PushNotifier.pickOriginQuiz()
            dayCount = 1
        }

        PushNotifier.lastQuizType = 1 - dayCount

        // quiz can still be null if the origin pick also returns nothing. The ?. calls then give
        // null bundle values and an empty description.
        val errAns = quiz?.getErrorAnswer()

        return MessageData(
            message = this,
            name = getText(push.titleRes),
            desc = quiz?.quizTitle ?: "",
            icon = push.iconRes,
            imgUrl = fetchImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getText(push.buttonRes))
                putParcelable("KEY_QUIZ", quiz)
                putString("key_quiz_content", quiz?.quizTitle)
                putString("key_quiz_right_answer", quiz?.rightAnswer)
                putStringArrayList("key_quiz_answer_list", quiz?.quizAnswer?.let { ArrayList(it) })
            },
            subId = dayCount.toString()
        )
    }

    override suspend fun checkTrigger(now: Long, dayMillis: Long, lastPushTime: Long): Boolean
    {
        // Pull window
        return if (isWithinWindow(dayMillis, 10, 22)) {
            // 2 hours after user registration
            if (getRemainingTime(now) >= 2 * TimeConstants.ONE_HOUR_MILLIS) {
                // Unlike the plan pushes, this gate does not consult isExpired; reset still runs
                // only when the push is allowed.
                reset()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun createWidget(data: MessageData): BaseNotification {
        // dayCount 0, which means an attract quiz was shown, uses QuizNotification2; any other
        // value uses QuizNotification.
        return if (dayCount == 0L) QuizNotification2(this, data) else QuizNotification(this, data)
    }

}
