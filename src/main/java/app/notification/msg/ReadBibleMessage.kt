/*
 * Builds the evening "read the Bible" push. It picks a random verse from the daily verse
 * configuration, splits it into content and author, and shows them through AuthorNotification. The
 * push fires inside the window only after the previous push has expired.
 */
package app.notification.msg

import com.valneren.truth.reading.daily.R
import com.valneren.verse.pigeon.PigeonNotification
import app.lifecycle.PushNotifier
import app.lifecycle.PushRotation
import app.notification.style.AuthorNotification

/**
 * Push to read the bible
 */
class ReadBibleMessage : BaseMessage(Category.IMPOTENT, PigeonNotification.PageType.READ_BIBLE, PigeonNotification.PushType.READ_BIBLE) {

    override fun createWidget(data: MessageData): AuthorNotification {
        return AuthorNotification(this, data)
    }

    override suspend fun fetchCount(): Int {
        return PushRotation.advanceInt(6)
    }

    override suspend fun createMsgData(id: Any?): MessageData {
        val dailyVersePush = PushNotifier.dailyVersePush
        // a random verse text in the form "content--author"
        val briefString = dailyVersePush.texts!!.random().split("--")
        val content = if (briefString.lastIndex < 0) "" else briefString[0]
        // A text without "--" gets an empty author, and any pieces after the second are ignored.
        val author = PushRotation.formatAuthor(if (briefString.lastIndex >= 1) briefString[1] else "")
        return MessageData(
            this,
            getText(R.string.kinj_common_biblename),
            content,
            dailyVersePush.iconRes,
            fetchImagePath(),
            createBundle().apply {
                // Author and content travel in the bundle under these keys for the notification to
                // read.
                putString("KEY_AUTHOR", author)
                putString("KEY_CONTENT", content)
            })
    }

    /**
     * reset() runs only when the trigger returns true, so the expiry state is renewed only when a
     * push is due.
     */
    override suspend fun checkTrigger(now: Long, dayMillis: Long, lastPushTime: Long): Boolean {
        // push：20-24 点推送
        return (isWithinWindow(dayMillis, 20, 23) && isExpired()).also { if (it) reset() }
    }

}
