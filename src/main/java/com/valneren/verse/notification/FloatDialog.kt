/*
 * Shows a push message as a swipeable banner in a non-modal overlay window pinned to the top of
 * the screen. Callers go through the companion's show, which closes any earlier banner, builds a
 * new dialog and shows it; showing runs onCreate, which sets up the window and calls refresh.
 * refresh fills the banner, slides it in and starts a one-minute timer that slides it out. The
 * banner closes in one of three ways: the dismiss button only slides it away, the close icon or a
 * swipe also cancels the system notification, and a tap opens the main activity first. The
 * companion keeps the current dialog and the id of the notification on screen, which is -1 when
 * none is shown.
 */
package com.valneren.verse.notification

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import com.valneren.truth.reading.daily.R
import com.valneren.verse.KinjMainActivity
import com.valneren.verse.pigeon.PigeonNotification.PushType
import com.valneren.verse.widget.KinjSwipeLayout
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.valneren.verse.databinding.FloatBinding
import com.valneren.verse.databinding.ItemBinding
import v4.HostType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.notification.msg.BaseMessage
import app.notification.msg.MessageData
import app.lifecycle.PushRotation
import app.common.AnalyticsUtil
import app.common.CommonUtils
import app.common.TimeConstants
import kotlin.random.Random

class FloatDialog(
    context: Context,
    private val message: BaseMessage,
    private val msgData: MessageData
) : Dialog(context) {
    /**
     * Inflated lazily on first use, which is setContentView in onCreate, because layoutInflater
     * comes from the dialog's context.
     */
    private val binding: FloatBinding by lazy {
        FloatBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With both flags off, neither an outside touch nor back closes the banner; only the paths
        // wired below do.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window!!.run {
            setGravity(Gravity.TOP)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // NOT_TOUCH_MODAL passes touches outside the banner to the windows behind it, so the
            // rest of the screen stays usable while the banner is up.
            setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        }
        setContentView(binding.root)

        // Zero dim keeps the content behind visible, and full width lets the banner span the top
        // edge.
        window!!.attributes.run {
            dimAmount = 0f
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // Shown as an overlay window above other apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on; older versions use
                // TYPE_SYSTEM_ALERT. Either type lets the window sit above other apps.
                window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
            }
        }

        // This path slides the banner away without cancelling the system notification or logging a
        // close event.
        binding.btnDismiss.setOnClickListener { slideOutAndDismiss() }
        binding.swLayout.setCallback(object : KinjSwipeLayout.Callback {
            override fun onClose() {
                dismissNotification()
                slideOutAndDismiss()
            }
        })

        // Passing false makes refresh log the show event once for this banner.
        refresh(false)
    }

    /**
     * Cancels the system notification with the same id as this banner. track is false when a tap
     * opens the app, so the click is not also counted as a close.
     */
    private fun dismissNotification(track: Boolean = true) {
        if (track) {
            AnalyticsUtil.trackEvent("kinj_push_float_close")
        }
        val context = Utils.getApp()
        NotifyManager.cancelNotification(context, msgData.notificationId)
    }

    /**
     * The isShowing guard makes later triggers do nothing once the dialog is gone, such as the
     * one-minute timer firing after the user closed it.
     */
    private fun slideOutAndDismiss() {
        if (!isShowing) return
        val currentLayout = findViewById<View>(R.id.sw_layout) ?: return
        // dismiss runs only in onAnimationEnd, after the 300 ms slide-and-fade, so the window is
        // not removed while the banner is still moving.
        animateSlideOut(currentLayout, 300, true, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun openMainActivity() {
        if (PushRotation.debugFlag) {
            when (Random.nextInt(5)) {
                0 -> PushRotation.advanceInt(110)
                1 -> PushRotation.ifSlotMatches("11")
                2 -> PushRotation.advanceLong(10L)
                3 -> PushRotation.ifSlotMatches("115")
                4 -> PushRotation.advanceInt(12)
            }
        } else {
            // The notification is cancelled untracked because this tap is logged as a click below.
            dismissNotification(false)
        }
        val intent = Intent(Utils.getApp(), KinjMainActivity::class.java)
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The extras are copied into a new Bundle for the intent. If msgData.bundle is null, the
        // extra is null.
        intent.putExtra("push_other_params", msgData.bundle?.clone() as Bundle?)
        intent.putExtra("push_host_type", HostType.FLOAT_WINDOW)
        intent.putExtra("push_nav_from", message.pushType)
        intent.putExtra("push_nav_to", message.pageType)
        intent.putExtra("push_id", msgData.notificationId)

        Utils.getApp().startActivity(intent)
        AnalyticsUtil.trackAppendedEvent("kinj_push_float_click", AnalyticsUtil.getPushTypeName(message.pushType))
        slideOutAndDismiss()
    }

    /**
     * The translate moves the view from its place up by its own full height, so a 200 px banner
     * ends at -200 px, just past the top edge. The set's duration applies to both child
     * animations.
     */
    private fun animateSlideOut(view: View?, duration: Long, isAlpha: Boolean, listener: Animation.AnimationListener?) {
        if (view == null) return
        view.visibility = View.INVISIBLE
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
        )
        val animationSet = AnimationSet(true)
        // fillAfter keeps the final, off-screen state applied until the listener dismisses the
        // dialog.
        animationSet.fillAfter = true
        animationSet.duration = duration
        if (isAlpha) {
            animationSet.addAnimation(AlphaAnimation(1.0f, 0.0f))
        }
        animationSet.addAnimation(translateAnimation)
        animationSet.setAnimationListener(listener)
        view.animation = animationSet
        view.startAnimation(animationSet)
    }

    /**
     * This is the reverse of animateSlideOut. The view starts one height above its place at alpha
     * 0 and ends in place fully opaque, and fillAfter keeps that end state after the run.
     */
    private fun animateIn(view: View?, duration: Long) {
        if (view == null) return
        view.visibility = View.INVISIBLE
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.duration = duration
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alphaAnimation)
        view.animation = animationSet
        view.startAnimation(animationSet)
    }

    /**
     * shouldAddView false logs the show event; the only call, from onCreate, passes false. Every
     * push type currently goes through populateContent.
     */
    private fun refresh(shouldAddView: Boolean) {
        if (!shouldAddView) {
            AnalyticsUtil.trackAppendedEvent("kinj_push_float_show", AnalyticsUtil.getPushTypeName(message.pushType))
        }
        when (message.pushType) {
            PushType.DAILY -> {
                populateContent()
            }

            PushType.NIGHT -> {
                populateContent()
            }

            else -> {
                populateContent()
            }
        }
        animateIn(binding.swLayout, 300)
        // Slide out automatically after the display time
        MainScope().launch {
            delay(TimeConstants.ONE_MINUTE_MILLIS * 1L)
            slideOutAndDismiss()
        }
        // Records which notification is on screen. The dismiss listener set in show resets this to
        // -1.
        shownId = msgData.notificationId
    }

    /**
     * Adds one item view to swLayout. The close icon cancels the notification and logs a close,
     * and a tap on the item opens the app.
     */
    private fun populateContent() {
        val itemBinding = ItemBinding.inflate(layoutInflater)
        itemBinding.closeIcon.setOnClickListener {
            dismissNotification()
            slideOutAndDismiss()
        }
        binding.swLayout.addView(itemBinding.root)
        itemBinding.root.setOnClickListener { openMainActivity() }
        // The texts and images are bound only when selectSlot returns 1.
        when (PushRotation.selectSlot(true)) {
            1 -> {
                try {
                    itemBinding.contentText.text = msgData.content
                    itemBinding.titleText.text = msgData.title
                    // The button label comes from the bundle's KEY_BTN entry; with no bundle the
                    // label is set to null.
                    itemBinding.btnText.text = msgData.bundle?.getString("KEY_BTN")
                    Glide.with(itemBinding.imgView).load(CommonUtils.buildImageUrl(msgData.imagePath)).into(itemBinding.imgView)
                    Glide.with(itemBinding.appIcon).load(msgData.iconRes).into(itemBinding.appIcon)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            2 -> {
                when (Random.nextInt(10)) {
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
    }

    companion object {
        /**
         * Holds at most one dialog. show replaces it, and dismissCurrent clears it.
         */
        private var instance: FloatDialog? = null
        private var shownId = -1
        fun dismissCurrent() {
            instance?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            instance = null
        }

        /** The app came to the foreground: the banner is no longer needed there. */
        fun onAppForeground() {
            dismissCurrent()
        }

        fun updateShownId(id: Int) {
            shownId = id
        }

        /**
         * Runs on the main scope, so the dialog is created and shown on the main thread whoever
         * calls this. The earlier banner is closed first, then the new one is shown and only
         * afterwards stored as instance.
         */
        fun show(message: BaseMessage, msgData: MessageData) {
            MainScope().launch {
                dismissCurrent()
                FloatDialog(Utils.getApp(), message, msgData).apply {
                    setOnDismissListener {
                        // The id is reset only if no dialog is tracked or this dialog is the
                        // tracked one. An older dialog dismissed after a newer one became instance
                        // leaves the newer id in place.
                        if (instance == null || instance === this) {
                            updateShownId(-1)
                        }
                    }
                    show()
                    instance = this
                }
            }
        }
    }
}
