/*
 * Shows a prompt that explains the auto-start permission and can send the user to the system
 * auto-start settings. Opening dismisses the dialog and hands off to PermissionUtils with a
 * launcher whose result is ignored. Closing only logs and dismisses. Both clicks are dropped when
 * isRapidRepeat() returns true.
 */
package permission.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import appicon.Analytics
import appicon.AppIconRenderer
import appicon.PermissionPrefs
import appicon.PermissionUtils
import events.PermissionEvent
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.base.BaseGuideDialog
import permission.ui.binding.AutostartPermDialogBinding

class AutoStartGuideDialog : BaseGuideDialog<AutostartPermDialogBinding>() {

    override var args: Bundle? = null

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires; launches through it end in onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onPermissionResult(result)
    }

    fun onOpenSettingsClick(view: View) {
        if (AppIconRenderer.isRapidRepeat()) {
            return
        }
        // Dismissal is requested before the settings call, so the dialog is gone when the user
        // comes back and only the launcher callback sees the return.
        dismissAllowingStateLoss()
        PermissionUtils.openAutoStartSettingsAndGuide(
            settingsResultLauncher = permissionLauncher,
            activity = requireActivity(),
            analyticsParams = args
        )
    }

    fun onCloseClick(view: View) {
        if (AppIconRenderer.isRapidRepeat()) {
            return
        }
        Analytics.logEvent(PermissionEvent.perms_click_close_auto, args)
        dismissAllowingStateLoss()
    }

    override fun showContent() {
        // Marks that this guide has been shown; the description fills the app name into the
        // resource string's format argument.
        PermissionPrefs.putFlag(context, "permission_guide_auto_start_show", true)
        binding?.permissionDesc?.setText(getString(StringResources.prems_autostart_txt_content,AppIconRenderer.getAppName(context)))
        Analytics.logEvent(PermissionEvent.perms_show_auto, args)
    }

    override fun initListeners() {
        binding?.let { b ->
            b.actionOpen.setOnClickListener { v -> onOpenSettingsClick(v) }
            b.actionClose.setOnClickListener { v -> onCloseClick(v) }
        }
    }

    fun onPermissionResult(result: ActivityResult) {
        // The result is not used.
    }

    override fun createBinding(): AutostartPermDialogBinding {
        return AutostartPermDialogBinding.inflate(LayoutInflater.from(context))
    }
}
