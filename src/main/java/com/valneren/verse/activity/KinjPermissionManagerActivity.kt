/*
 * Shows a settings screen with two switches, one for the notification permission and one for
 * auto-start. Turning the notification switch on opens the system notification settings for a
 * result, then starts the auto-start guide 200 ms later. Tapping the auto-start switch while
 * auto-start is off opens its settings together with the guide. A fragment result under
 * "permission_user_check_request_key" sets the auto-start switch from the user's answer. Both
 * switches are re-read from PermissionChecker in onResume and after returning from notification
 * settings, so their shown state follows the real permission state rather than the tap.
 */
package com.valneren.verse.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.common.AnalyticsUtil
import base.BaseBindingActivity
import app.ui.binding.PermissionManagerBinding
import appicon.AppIconRenderer
import appicon.PermissionUtils
import bible.kjvbible.permissions.autostart.guide.GuideUsageActivity
import com.valneren.truth.reading.daily.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.check.PermissionChecker

/**
 * 权限管理页面，用于管理通知权限和自启动设置。
 */
class KinjPermissionManagerActivity : BaseBindingActivity<PermissionManagerBinding>() {

    companion object PermissionManagerLauncher {
        /**
         * The screen is started first and the analytics event is logged afterwards, on every call.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, KinjPermissionManagerActivity::class.java))
            AnalyticsUtil.trackEvent("kinj_me_permissions")
        }
    }

    // 启动通知权限设置页面的Launcher
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onPermissionResult(it) }

    // 启动自启动设置页面的Launcher
    private val autoStartLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onAutoStartResult(it) }

    override fun createBinding(root: ViewGroup?): PermissionManagerBinding {
        return PermissionManagerBinding.inflate(layoutInflater, root, false)
    }

    override fun init() {
        setToolbarTitle(getString(R.string.kinj_permission_txt_permission))
    }

    /**
     * Registering with this activity as the lifecycle owner means results are delivered only while
     * the activity is at least STARTED, and the listener is removed when the activity is
     * destroyed.
     */
    override fun bindViews() {
        // 监听用户权限确认的结果
        supportFragmentManager.setFragmentResultListener(
            "permission_user_check_request_key",
            this,
            ::onUserCheckResult
        )

        // 点击通知权限开关时的处理
        binding.notificationItem.setOnToggleListener { _, enable ->
            if (AppIconRenderer.isRapidRepeat()) return@setOnToggleListener

            // 仅在开关被打开时处理
            if (enable) {
                AnalyticsUtil.trackSubEvent(
                    "kinj_me_permissions_click",
                    "kinj_me_permissions_click_notify"
                )

                // 跳转到通知设置页
                permissionLauncher.launch(PermissionUtils.getNotificationSettingsIntent(this))

                // 延迟200毫秒后打开自启动引导页
                val appContext = applicationContext
                // The GlobalScope coroutine is not tied to this activity, so it captures the
                // application context instead of the activity. The guide is started 200 ms after
                // the settings intent, whether or not the user is still here.
                GlobalScope.launch {
                    delay(200)
                    GuideUsageActivity.start(appContext, 0, buildArgs())
                }
            }
        }

        // 点击自启动开关时的处理
        binding.permissionAutoStart.setOnToggleListener { _, _ ->
            if (AppIconRenderer.isRapidRepeat()) return@setOnToggleListener

            // 自启动权限未开启时
            if (!PermissionChecker.isAutoStartEnabled(this)) {
                // Nothing happens when auto-start is already enabled, and the switch flip from
                // that tap is not undone here. The next onResume resets it through
                // updateAutoStartVisibility.
                AnalyticsUtil.trackSubEvent(
                    "kinj_me_permissions_click",
                    "kinj_me_permissions_click_auto"
                )
                // 打开自启动设置及引导
                PermissionUtils.openAutoStartSettingsAndGuide(autoStartLauncher, this, buildArgs())
            }
        }
    }

    /**
     * 构建启动自启动引导页面的参数
     */
    private fun buildArgs() = Bundle().apply {
        // Both guide launches get this same bundle, which marks this screen as where the guide was
        // opened from.
        putString("KEY_FROM", "FROM_MANAGER")
    }

    /**
     * 处理用户权限确认结果
     *
     * 更新UI后，清空对应的FragmentResult。
     */
    private fun onUserCheckResult(requestKey: String, result: Bundle) {
        // Only the one registered key is handled. Clearing the stored result afterwards keeps the
        // same answer from being applied again.
        when (requestKey) {
            "permission_user_check_request_key" -> {
                // 根据结果更新自启动开关
                binding.permissionAutoStart.setChecked(result.getBoolean("permission_switch"))
                // 更新自启动项可见性
                updateAutoStartVisibility()
                supportFragmentManager.clearFragmentResult("permission_user_check_request_key")
            }
        }
    }

    /**
     * 从通知权限设置页面返回后，刷新通知开关状态。
     */
    private fun onPermissionResult(result: ActivityResult) {
        // The returned ActivityResult is ignored, and the switch is set only from the current
        // permission check.
        updatePermissionSwitch()
    }

    /**
     * 从自启动设置页面返回后无需处理。
     */
    private fun onAutoStartResult(result: ActivityResult) {
    }

    /**
     * 页面恢复时刷新权限状态
     */
    override fun onResume() {
        // onResume also runs on return from the settings and guide screens, which is what brings
        // both switches back in line with the real state.
        super.onResume()
        updatePermissionSwitch() // 更新通知权限状态
        updateAutoStartVisibility()  // 更新自启动项状态和可见性
    }

    /**
     * 更新通知权限开关状态
     *
     * 从PermissionChecker获取最新的权限状态并更新UI。
     */
    fun updatePermissionSwitch() {
        binding.notificationItem.setChecked(PermissionChecker.isNotificationEnabled(this))
    }

    /**
     * 更新自启动引导项显示状态
     *
     * 仅在需要自启动引导时显示自启动项，并同步其开关状态。
     */
    fun updateAutoStartVisibility() {
        // 判断是否需要显示自启动引导项
        if (PermissionUtils.needsAutoStartGuide(this)) {
            // The switch is synced only while the item is visible, and a hidden item keeps
            // whatever checked state it last had.
            binding.permissionAutoStart.visibility = View.VISIBLE
            // 更新开关状态
            binding.permissionAutoStart.setChecked(PermissionChecker.isAutoStartEnabled(this))
        } else {
            binding.permissionAutoStart.visibility = View.GONE
        }
    }
}
