/*
 * Builds the author-style notification views on the four style-3 layouts by overriding the hooks
 * that BaseNotification's builders call: buildNormalView calls fillExpand12, buildExpandView calls
 * fillExpand, buildExpand12View calls fillNormal and buildNormal12View calls bindBase. Each hook
 * first checks shared PushRotation state (debugFlag, passedValues size or selectSlot). On one path
 * it binds text, image and the author line; on the other it makes one PushRotation call picked by
 * AbstractRandom and binds nothing. The author string is read from the message bundle once, at
 * construction.
 */
package app.notification.style

import android.widget.RemoteViews
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import random.AbstractRandom

// Implements author-style notification

class AuthorNotification(
    message: BaseMessage,
    data: MessageData
) : BaseNotification(
    message, data,
    R.layout.kinj_notification_bible_normal_style_3,
    R.layout.kinj_notification_bible_expand_style_3,
    R.layout.kinj_notification_bible_normal_12_style_3,
    R.layout.kinj_notification_bible_expand_12_style_3
) {

    /**
     * Null when msgData.bundle is null or has no KEY_AUTHOR entry, and bindAuthor then shows
     * "--null".
     */
    val author: String? = msgData.bundle?.getString("KEY_AUTHOR")

    override fun bindBase(remoteViews: RemoteViews) {
        // With debugFlag set, only one PushRotation call chosen by AbstractRandom.nextIntBound(5)
        // runs, and the normal 12+ view gets no text.
        if (PushRotation.debugFlag) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.bindBase(remoteViews)
            bindExtra(remoteViews)
        }
    }

    override fun fillNormal(remoteViews: RemoteViews) {
        if (PushRotation.debugFlag) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            bindText(remoteViews)
            bindAuthor(remoteViews)
            bindExtra(remoteViews)
            // bindImageAt ignores its index, so this loads msgData.imagePath exactly as bindImage
            // does.
            bindImageAt(remoteViews, 4)
        }
    }

    override fun fillExpand(remoteViews: RemoteViews) {
        // Once PushRotation.passedValues holds more than 100 entries, the expanded view is left
        // unbound.
        if (PushRotation.passedValues.size > 100) {
            when (AbstractRandom.nextIntBound( 5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.advanceLong(10L)
                2 -> PushRotation.ifSlotMatches("115")
                3 -> PushRotation.ifSlotMatches("11")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            super.fillExpand(remoteViews)
            bindExtra(remoteViews)
            bindAuthor(remoteViews)
        }
    }

    override fun fillExpand12(remoteViews: RemoteViews) {
        // A selectSlot result of 1 binds base text, image and icon, and a result of 2 makes one
        // PushRotation call. Any other result binds nothing.
        when (PushRotation.selectSlot(true)) {
            1 -> {
                super.fillExpand12(remoteViews)
                bindExtra(remoteViews)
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

    fun bindExtra(views: RemoteViews) { /* no-op */ }

    fun bindAuthor(views: RemoteViews) {
        views.setTextViewText(R.id.tv_author, "--$author")
    }
}
