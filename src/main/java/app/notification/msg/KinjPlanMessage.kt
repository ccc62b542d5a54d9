/*
 * Builds the plan push notification and alternates between two variants on each build, using a
 * flag shared through PushNotifier. createMsgData flips that flag and asks the Flutter engine for
 * plan titles and ids. It then packs them, with button labels and orientation, into the bundle.
 * createWidget reads the same dayCount to pick the layout, so it only gives the matching widget
 * after createMsgData has run. checkTrigger lets the push through only when a plan is on, the time
 * is within the 10–13 window and isExpired holds.
 */
package app.notification.msg

import app.common.AppSettings
import app.lifecycle.PushNotifier
import app.notification.style.BaseNotification
import app.notification.style.PlanNotification
import app.notification.style.TwoButtonNotification
import app.pigeon.bridge.wrap
import com.valneren.truth.reading.daily.R
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification

class KinjPlanMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.PLAN_DETAIL, PigeonNotification.PushType.PLAN) {

    override suspend fun fetchCount(): Int = 4

    private var dayCount: Long = 0

    override suspend fun createMsgData(id: Any?): MessageData
    {
        // alternate between the two plan push variants
        dayCount = PushNotifier.lastPlanType
        // Subtracting from 1 flips a stored 0 to 1 and a 1 to 0, so consecutive builds swap
        // variants.
        PushNotifier.lastPlanType = 1 - dayCount

        val planMap = EngineManager.flutterMain.wrap(emptyMap<String, Any>()) {
            getNotificationPlanInfo(it)
        }

        // Missing keys give empty lists, so the later firstOrNull calls yield null instead of
        // throwing.
        val planStrList = (planMap["key_plan_str_list"] ?: emptyList<String>()) as List<String>
        val planIdList = (planMap["key_plan_id_list"] ?: emptyList<String>()) as List<String>

        val portrait = AppSettings.getInstance().portrait

        val content = PushNotifier.unstartedPlanPush
        // Only variant 0 gets a description: the undo-plan text followed by the first plan title,
        // or just the text when the list is empty. Variant 1 leaves it blank.
        val desc = if (dayCount == 0L) getText(R.string.kinj_today_txt_undoplan) + planStrList.firstOrNull().orEmpty() else ""

        return MessageData(
            message = this,
            name = getText(content.titleRes),
            desc = desc,
            icon = content.iconRes,
            imgUrl = fetchImagePath(),
            bundle = createBundle().apply {
                putString("KEY_BTN", getText(R.string.kinj_common_btn_start))
                putString("KEY_BTN2", getText(R.string.kinj_push_btn_later))
                // The lists are copied into ArrayList because putStringArrayList accepts only that
                // type.
                putStringArrayList("key_plan_str_list", ArrayList(planStrList))
                putStringArrayList("key_plan_id_list", ArrayList(planIdList))
                // The first plan id is preselected; none when Flutter sent no plans.
                putString("key_sel_plan_id", planIdList.firstOrNull())
                putInt("KEY_PORTRAIT", portrait)
            },
            subId = dayCount.toString()
        )
    }

    override suspend fun checkTrigger(now: Long, dayMillis: Long, lastPushTime: Long): Boolean
    {
        // no plan turn on
        val onPlan = EngineManager.flutterMain.wrap(false) {
            isPlanOn(it)
        }

        // With the plan off, the window and frequency checks are skipped and reset is not called.
        if (!onPlan) return false

        // Pull window
        if (!isWithinWindow(dayMillis, startHour = 10, endHour = 13)) {
            return false
        }

        // Pull frequency control
        if (!isExpired()) {
            return false
        }
        // reset runs only once both the window and the frequency gates have passed.
        reset()
        return true
    }

    override fun createWidget(data: MessageData): BaseNotification {
        // This reads the dayCount left by the latest createMsgData; before any build the field is
        // 0, which picks TwoButtonNotification.
        return if (dayCount == 0L) TwoButtonNotification(this, data)
        else PlanNotification(this, data)
    }

}
