package app.notification.style

import android.app.Application
import android.os.Build
import android.widget.RemoteViews
import app.common.CommonUtils
import app.lifecycle.PushRotation
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import com.valneren.truth.reading.daily.R
import com.blankj.utilcode.util.Utils
import device.DeviceCapability
import random.AbstractRandom

// Base notification class that builds the RemoteViews for each layout

abstract class BaseNotification(
    message: BaseMessage,
    data: MessageData,
    normalLayout: Int,
    expandLayout: Int,
    normal12Layout: Int,
    expand12Layout: Int
) : NotificationConfig(message, data, normalLayout, expandLayout, normal12Layout, expand12Layout) {

    /**
     * Read once per instance from Utils.getApp(). Every RemoteViews built here takes its package
     * name.
     */
    val application: Application = Utils.getApp()

    /**
     * Set notification title/content text.
     */
    fun bindText(remoteViews: RemoteViews) {
        // Only slot 1 sets title and content. Slot 2 binds no text and runs one PushRotation call
        // picked by nextIntBound(10), where 7 matches no branch. Any other slot leaves the text
        // unset.
        when (PushRotation.selectSlot(true)) {
            1 -> {
                remoteViews.setTextViewText(R.id.notification_id_title, msgData.title)
                remoteViews.setTextViewText(R.id.notification_id_content, msgData.content)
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
     * Load image from path and set to layout.
     */
    fun bindImage(remoteViews: RemoteViews) {
        // A failure to load or set the bitmap is printed and swallowed, so the view is still built
        // and the image stays as the layout declares it.
        try {
            remoteViews.setImageViewBitmap(
                R.id.notification_id_img,
                CommonUtils.loadBitmap(msgData.imagePath)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set app icon resource on notification.
     */
    fun bindAppIcon(remoteViews: RemoteViews) {
        try {
            // msgData.iconRes is passed as the drawable resource id. An exception here is printed
            // and the icon is left unset.
            remoteViews.setImageViewResource(
                R.id.notification_id_app_icon,
                msgData.iconRes
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as bindImage; the index is not used.
     */
    fun bindImageAt(remoteViews: RemoteViews, index: Int) {
        try {
            // The index is ignored, so every caller gets the same image as bindImage.
            remoteViews.setImageViewBitmap(
                R.id.notification_id_img,
                CommonUtils.loadBitmap(msgData.imagePath)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fill in the Android 12+ expanded layout with text and image.
     */
    open fun fillNormal(remoteViews: RemoteViews) {
        bindText(remoteViews)
        bindImage(remoteViews)
    }

    /**
     * Fill in expanded layout with text, image and app icon.
     */
    open fun fillExpand(remoteViews: RemoteViews) {
        bindText(remoteViews)
        bindImage(remoteViews)
        bindAppIcon(remoteViews)
    }

    /**
     * Fill in the Android 12+ normal layout with text.
     */
    open fun bindBase(remoteViews: RemoteViews) {
        bindText(remoteViews)
    }

    /**
     * Fill in the normal layout with text, image and app icon.
     */
    open fun fillExpand12(remoteViews: RemoteViews) {
        bindText(remoteViews)
        bindImage(remoteViews)
        bindAppIcon(remoteViews)
    }

    /**
     * Build and return the normal notification RemoteView.
     */
    open fun buildNormalView(): RemoteViews {
        // From Android 10 on, unless the device prefers the normal layout, the collapsed view is
        // inflated from expandLayout. Either way it is filled by fillExpand12, not by the
        // normal-layout filler.
        val layoutRes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceCapability.prefersNormalLayout())
            expandLayout else normalLayout
        return RemoteViews(application.packageName, layoutRes).also { it ->
            fillExpand12(it)
        }
    }

    /**
     * Build and return the expanded notification RemoteView.
     */
    open fun buildExpandView(): RemoteViews {
        return RemoteViews(application.packageName, expandLayout).also {
            fillExpand(it)
        }
    }

    /**
     * Build and return the expanded 12+ notification RemoteView, or null before Android 12.
     */
    open fun buildExpand12View(): RemoteViews? {
        // Before Android 12 (API 31) this returns null, so callers must handle a missing 12+ view.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews(application.packageName, expand12Layout).also {
                fillNormal(it)
            }
        } else null
    }

    /**
     * Build and return the normal 12+ notification RemoteView, or null before Android 12.
     */
    open fun buildNormal12View(): RemoteViews? {
        // This uses the same API 31 gate as buildExpand12View. Only the text binding runs here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews(application.packageName, normal12Layout).also {
                bindBase(it)
            }
        } else null
    }
}
