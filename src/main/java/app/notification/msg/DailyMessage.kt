/*
 * Builds the daily verse keep-alive push: a random quote from PushNotifier.dailyVersePush is split
 * into content and author, then packed with title, icon, image path and button text into
 * MessageData for an AuthorNotification2 widget. checkTrigger fires once an hour has passed since
 * the last push.
 */
package app.notification.msg

import app.common.TimeConstants
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.AuthorNotification2
import com.valneren.verse.pigeon.PigeonNotification.PageType
import com.valneren.verse.pigeon.PigeonNotification.PushType
import kotlin.math.abs

class DailyMessage : BaseMessage(Category.KEEP_LIVE, PageType.VERSE, PushType.DAILY) {

    override fun isKeepLive(): Boolean = true

    override suspend fun fetchCount(): Int = Int.MAX_VALUE

    override suspend fun createMsgData(id: Any?): MessageData {
        val verse = PushNotifier.dailyVersePush
        verse.run {
            // 文案格式为 "内容--作者"
            val (content, name) = texts!!.random().split("--").run {
                PushRotation.formatText(if (lastIndex >= 0) this[0] else "") to
                    PushRotation.formatText(if (1 <= lastIndex) this[1] else "")
            }
            val title = getString(titleRes)
            val logoId = iconRes
            val imgPath = fetchImagePath()
            val extra = createBundle().apply {
                putString("KEY_BTN", getString(buttonRes))
                putString("KEY_AUTHOR", name)
                putString(
                    "KEY_CONTENT",
                    content
                )
            }

            return MessageData(this@DailyMessage, title, content, logoId, imgPath, extra)

        }
    }

    /**
     * Ignores dayMillis and lastPushTime and reads the stored time itself; a gap of 3,600,000 ms
     * or more returns true.
     */
    override suspend fun checkTrigger(
        now: Long,
        dayMillis: Long,
        lastPushTime: Long
    ): Boolean = (getTimeSinceLast(now) >= TimeConstants.ONE_HOUR_MILLIS)
        .also {
            if (it) reset()
        }

    override fun createWidget(data: MessageData): AuthorNotification2 =
        AuthorNotification2(this, data)

    fun getTimeSinceLast(now: Long): Long =
        abs(PushNotifier.getLastPushTime() - now)

}
