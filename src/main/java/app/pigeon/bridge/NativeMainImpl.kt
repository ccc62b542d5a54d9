package app.pigeon.bridge

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Process
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.Utils
import com.valneren.verse.activity.KinjPermissionManagerActivity
import com.valneren.verse.pigeon.PigeonMain
import permission.guide.AutoStartGuideDialog
import permission.guide.NotificationGuideDialog
import permission.ui.base.BaseGuideDialog
import talriza.ActivityTracker

/**
 * Dart's side of the start: until Dart's main() reports in, nothing asks Flutter for data. Dart's
 * calls that open screens use the launcher the engine is attached to ([activity]).
 */
object NativeMainImpl : ActivityTracker(), PigeonMain.NativeMain {

    @Volatile
    var isMainRunCompleted: Boolean = false
        private set

    override fun mainRunCompleted() {
        isMainRunCompleted = true
    }

    override fun openPermissionManager() {
        activity?.let { KinjPermissionManagerActivity.launch(it) }
    }

    override fun showNotificationGuide() = showGuide(NotificationGuideDialog(), "notice")

    override fun showAutoStartGuide() = showGuide(AutoStartGuideDialog(), "auto")

    /** Shows a guide dialog on the launcher; its events report the home page as where it opened. */
    private fun showGuide(dialog: BaseGuideDialog<*>, tag: String) {
        val host = activity as? FragmentActivity ?: return
        dialog.arguments = Bundle().apply { putString("KEY_FROM", "FROM_HOME") }
        dialog.show(host.supportFragmentManager, tag)
    }

    /** True in the app's own process, whose name is the package name. */
    fun inMainProcess(): Boolean {
        val app = Utils.getApp()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName == app.packageName
    }
}
