/*
 * Prompts the user to enable notifications, opens the notification settings, and logs whether any
 * notification channel is enabled after the user returns. The open button launches the settings
 * through an activity-result launcher and, 200 ms later, starts GuideUsageActivity. The dialog
 * stays open until the launcher result reaches onNotificationPermissionResult, which logs and
 * dismisses. Closing logs and dismisses without opening anything.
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
import bible.kjvbible.permissions.autostart.guide.GuideUsageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import events.PermissionEvent
import com.valneren.truth.reading.daily.R.string as StringResources
import permission.ui.base.BaseGuideDialog
import permission.ui.binding.NoticePermDialogBinding

class NotificationGuideDialog : BaseGuideDialog<NoticePermDialogBinding>() {

    override var args: Bundle? = null

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onNotificationPermissionResult(result)
    }

    fun onOpenNotificationClick(view: View){
        if (AppIconRenderer.isRapidRepeat()) {
            return
        }
        Analytics.logEvent(PermissionEvent.perms_click_notifiy, args)
        val context = requireContext()
        // If building or launching the notification settings intent throws, the app details screen
        // is launched instead through the same launcher, so the result callback still runs.
        try {
            permissionLauncher.launch(PermissionUtils.getNotificationSettingsIntent(context))
        } catch (e: Throwable) {
            permissionLauncher.launch(PermissionUtils.getAppDetailsIntent(context))
        }
        // The application context is captured so the delayed coroutine does not hold the dialog's
        // context. GlobalScope is not tied to the fragment's lifecycle, so the guide activity
        // starts even if the dialog is dismissed within the delay.
        val appContext = context.applicationContext
        GlobalScope.launch {
            delay(200)
            withContext(Dispatchers.Main) {
                GuideUsageActivity.start(appContext, 0, args)
            }
        }
    }

    fun onCloseNotificationClick(view: View) {
        if (AppIconRenderer.isRapidRepeat()) {
            return
        }
        dismissAllowingStateLoss()
        Analytics.logEvent(PermissionEvent.perms_click_close_notifiy, args)
    }

    fun onNotificationPermissionResult(result: ActivityResult) {
        // Runs when the user returns from settings and decides the logged outcome by checking
        // enabled notification channels, not the result code.
        if (PermissionUtils.hasEnabledNotificationChannels(requireContext())) {
            Analytics.logEvent(PermissionEvent.perms_notifiy_is_allowed, args)
        } else {
            Analytics.logEvent(PermissionEvent.perms_notifiy_is_not_allowed, args)
        }
        dismissAllowingStateLoss()
    }

    override fun showContent() {
        PermissionPrefs.putFlag(context, "permission_guide_notice_show", true)
        Analytics.logEvent(PermissionEvent.perms_show_notifiy, args)
    }

    override fun initListeners() {
        binding?.let { b ->
            b.actionOpen.setText(StringResources.prems_notify_perm_btn_go_open)
            val appName = AppIconRenderer.getAppName(context)
            b.permissionName.setText(getString(StringResources.prems_notify_perm_title, appName))
            b.permissionDesc.setText(getString(StringResources.prems_notify_perm_txt, appName))
            b.actionOpen.setOnClickListener { v -> onOpenNotificationClick(v) }
            b.actionClose.setOnClickListener { v -> onCloseNotificationClick(v) }
        }
    }

    override fun createBinding(): NoticePermDialogBinding {
        return NoticePermDialogBinding.inflate(LayoutInflater.from(context))
    }
}
