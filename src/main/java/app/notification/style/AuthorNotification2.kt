/*
 * Builds a notification whose four layouts (normal, expanded and the two 12 variants) show a
 * button label and an author line taken from the message bundle. Each override first checks
 * PushRotation, by its state, its isActive flag or its record count. Depending on that check, it
 * either records one randomly chosen value through PushRotation and leaves the views alone, or
 * renders through the base class and the two local binders.
 */
package app.notification.style

import android.widget.RemoteViews
import com.valneren.truth.reading.daily.R
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import random.AbstractRandom

class AuthorNotification2(message: BaseMessage, data: MessageData) : BaseNotification(
    message, data,
    R.layout.kinj_notification_bible_normal_style_keep,
    R.layout.kinj_notification_bible_expand_style_keep,
    R.layout.kinj_notification_bible_normal_12_style_keep,
    R.layout.kinj_notification_bible_expand_12_style_keep
) {
    /**
     * Both values are read once at construction; a missing bundle or key leaves them null, and the
     * setters below then receive null.
     */
    val btnText: String? = msgData.bundle?.getString("KEY_BTN")
    val author: String? = msgData.bundle?.getString("KEY_AUTHOR")

    override fun fillNormal(remoteViews: RemoteViews) {
        // Only state 1 renders the views; state 2 just records a random value
        when (PushRotation.state(true)) {
            1 -> {
                bindText(remoteViews)
                bindAuthor(remoteViews)
                bindButton(remoteViews)
                // This path never calls super.fillNormal, so the normal layout is filled only by
                // these four binders, with bindImageAt given the argument 4.
                bindImageAt(remoteViews, 4)
            }
            // A draw of 7 matches no branch, so nothing is recorded for it.
            2 -> when (AbstractRandom.Default.nextInt(10)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("11")
                3 -> PushRotation.recordInt(12)
                4 -> PushRotation.recordInt(13)
                5 -> PushRotation.recordLong(14L)
                6 -> PushRotation.recordInt(145)
                8 -> PushRotation.recordString("115")
                9 -> PushRotation.recordInt(135)
            }
        }
    }

    override fun bindBase(remoteViews: RemoteViews) {
        // While PushRotation reports active, nothing at all is bound to the base layout; only one
        // of five values is recorded.
        if (PushRotation.isActive()) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordString("11")
                2 -> PushRotation.recordLong(10L)
                3 -> PushRotation.recordString("115")
                4 -> PushRotation.recordInt(12)
            }
        } else {
            super.bindBase(remoteViews)
            bindButton(remoteViews)
        }
    }

    override fun fillExpand(remoteViews: RemoteViews) {
        // The expanded layout is filled only while PushRotation holds at most 100 records; above
        // that, one of five values is recorded instead.
        if (PushRotation.records().size > 100) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordLong(10L)
                2 -> PushRotation.recordString("115")
                3 -> PushRotation.recordString("11")
                4 -> PushRotation.recordInt(12)
            }
        } else {
            super.fillExpand(remoteViews)
            bindButton(remoteViews)
            bindAuthor(remoteViews)
        }
    }


    override fun fillExpand12(remoteViews: RemoteViews) {
        // Here the random record is added on top: super.fillExpand12 and the button text are
        // applied whether or not PushRotation is active.
        if (PushRotation.isActive()) {
            when (AbstractRandom.Default.nextInt(5)) {
                0 -> PushRotation.recordInt(110)
                1 -> PushRotation.recordString("11")
                2 -> PushRotation.recordLong(10L)
                3 -> PushRotation.recordString("115")
                4 -> PushRotation.recordInt(12)
            }
        }
        super.fillExpand12(remoteViews)
        bindButton(remoteViews)
    }

    fun bindAuthor(remoteViews: RemoteViews) {
        // The author name is shown prefixed with two dashes.
        remoteViews.setTextViewText(R.id.tv_author, "--$author")
    }
    fun bindButton(remoteViews: RemoteViews) {
        remoteViews.setTextViewText(R.id.notification_id_style_keep_btn_text, btnText)
    }
}
