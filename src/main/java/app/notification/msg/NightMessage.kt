/*
 * Schedules a silent night notification built from PushNotifier.nightAmenPush. checkTrigger passes
 * only inside the 16–24 window of dayMillis, once the previous push has expired and while Flutter
 * does not report tonight's amen as done. createMsgData then fills in a random text, icon, image
 * and button label, and createWidget renders the result as a ButtonNotification.
 */
package app.notification.msg

import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.ButtonNotification
import app.pigeon.bridge.wrap
import com.valneren.verse.EngineManager
import com.valneren.verse.pigeon.PigeonNotification

class NightMessage : BaseMessage(
    Category.IMPOTENT,
    PigeonNotification.PageType.NIGHT,
    PigeonNotification.PushType.NIGHT
) {
    override suspend fun checkTrigger(
        now: Long, dayMillis: Long, lastPushTime: Long
    ): Boolean {
        val shouldShowNotification =
            isWithinWindow(dayMillis, 16, 24)
                    && isExpired()
        // reset runs before the Flutter check, so the expiry restarts even when Flutter then
        // suppresses the push.
        if (shouldShowNotification) {
            reset()
        }
        // Flutter reports whether tonight's amen is already done; false when no engine is attached
        return shouldShowNotification && !EngineManager.flutterMain.wrap(false) { isTodayNightAmen(it) }
    }

    override fun isSilent(): Boolean {
        return true
    }

    override suspend fun createMsgData(id: Any?): MessageData {
        val nightAmen = PushNotifier.nightAmenPush

        val title = getText(nightAmen.titleRes)
        // texts must be non-null and non-empty, since both !! and random() throw otherwise.
        val description = nightAmen.texts!!.random()
        val image = nightAmen.iconRes
        val bigImage = fetchImagePath()
        val extras = createBundle().apply {
            putString("KEY_BTN", getText(nightAmen.buttonRes))
        }
        return MessageData(
            this, title, description, image, bigImage, extras
        )
    }

    override fun createWidget(data: MessageData): ButtonNotification {
        return ButtonNotification(this, data)
    }

    override suspend fun fetchCount(): Int {
        return PushRotation.advanceInt(2)
    }

    override fun isRepeatable(): Boolean {
        return canShowFullScreen()
    }
}
