/*
 * Asks the user to confirm whether auto-start was switched on and hands the answer to the parent
 * fragment manager. Each button stores the "auto_start_switch" flag, logs an event with args,
 * posts a Bundle whose "permission_switch" matches the choice, then dismisses. A back press only
 * logs and posts no result.
 */
package permission.guide

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import appicon.Analytics
import appicon.AppIconRenderer
import appicon.PermissionPrefs
import events.PermissionEvent
import permission.ui.base.BaseGuideDialog
import permission.ui.binding.PermUserCheckDialogBinding

class AutoStartConfirmDialog : BaseGuideDialog<PermUserCheckDialogBinding>() {

    private var animationBitmap: Bitmap? = null
    override var args: Bundle? = null

    fun onConfirmOpenClick(view: View) {
        PermissionPrefs.putFlag(context, "auto_start_switch", true)
        Analytics.logEvent(PermissionEvent.perms_confirm_click_open, args)
        val result = Bundle()
        result.putBoolean("permission_switch", true)
        // A listener must be registered on the parent fragment manager under this same key, or the
        // answer is never received.
        sendFragmentResult("permission_user_check_request_key", result)
        dismissAllowingStateLoss()
    }

    fun onConfirmNoneClick(view: View){
        PermissionPrefs.putFlag(context, "auto_start_switch", false)
        Analytics.logEvent(PermissionEvent.perms_confirm_click_none, args)
        val result = Bundle()
        result.putBoolean("permission_switch", false)
        sendFragmentResult("permission_user_check_request_key", result)
        dismissAllowingStateLoss()
    }

    override fun showContent() {
        Analytics.logEvent(PermissionEvent.perms_confirm_show_success, args)
        // The show event is logged before this check, so it is recorded even when no binding
        // exists and no icon is drawn.
        val b = binding ?: return
        context?.let { ctx ->
            animationBitmap = AppIconRenderer.applyAppIcon(ctx, b.lottieView, 90, 90)
        }
    }

    override fun initListeners() {
        // set click listeners via binding
        binding?.let { b ->
            b.tvYes.setOnClickListener { v -> onConfirmOpenClick(v) }
            b.tvNo.setOnClickListener { v -> onConfirmNoneClick(v) }
        }

        // Log the back key via key listener on dialog
        dialog?.setOnKeyListener { di, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP is logged, so one press gives one event instead of one each for
                // the key going down and coming up.
                Analytics.logEvent(PermissionEvent.perms_confirm_click_close, args)
            }
            // return false to not consume the event
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.lottieView?.let { v ->
            v.cancelAnimation()
            // Stops the animation and drops its load listeners so they do not keep running against
            // a view that is being torn down.
            v.removeAllLottieOnCompositionLoadedListener()
        }
    }

    fun sendFragmentResult(requestKey: String, result: Bundle) {
        parentFragmentManager.setFragmentResult(requestKey, result)
    }

    companion object {}

    override fun createBinding(): PermUserCheckDialogBinding {
        return PermUserCheckDialogBinding.inflate(LayoutInflater.from(context))
    }

}
