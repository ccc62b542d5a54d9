/*
 * Builds a plan push from the unstarted-plan content, with a randomly chosen text, two button
 * labels and the orientation. It always uses subId "0" and a TwoButtonNotification, and it does
 * not query the Flutter engine. checkTrigger allows the push only between 10 and 13 and while
 * isExpired holds, and calls reset before returning true.
 */
package app.notification.msg

import app.common.AppSettings
import app.lifecycle.PushNotifier
import app.notification.style.TwoButtonNotification
import com.valneren.truth.reading.daily.R
import com.valneren.verse.pigeon.PigeonNotification

class KinjPlanOffMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.PLAN, PigeonNotification.PushType.PLAN_OFF) {

    override suspend fun fetchCount(): Int = 5

    override suspend fun createMsgData(id: Any?): MessageData
    {
        val unstartedPlanPush = PushNotifier.unstartedPlanPush
        val portrait = AppSettings.getInstance().portrait

        // texts must be present and non-empty: the !! throws on null, and random() throws on an
        // empty list.
        return MessageData(
            message = this,
            name = getText(unstartedPlanPush.titleRes),
            desc = unstartedPlanPush.texts!!.random(),
            icon = unstartedPlanPush.iconRes,
            imgUrl = fetchImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getText(R.string.kinj_common_btn_start))
                putString("KEY_BTN2", getText(R.string.kinj_push_btn_later))
                putInt("KEY_PORTRAIT", portrait)
            },
            subId = "0"
        )
    }

    override suspend fun checkTrigger(now: Long, dayMillis: Long, lastPushTime: Long): Boolean
    {
        // Pull window
        if (!isWithinWindow(dayMillis, startHour = 10, endHour = 13)) {
            return false
        }

        // Pull frequency control
        if (!isExpired()) {
            return false
        }
        // reset is reached only after both gates pass, so a rejected check leaves the frequency
        // state unchanged.
        reset()
        return true
    }

    override fun createWidget(data: MessageData): TwoButtonNotification {
        return TwoButtonNotification(this, data)
    }

}
