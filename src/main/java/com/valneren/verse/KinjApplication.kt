/*
 * Runs the process-wide setup when the process starts: utility library, crash handler, foreground
 * tracking, storage, the Flutter engine, analytics and notifications.
 */
package com.valneren.verse

import android.app.Application
import ads.lifecycle.ForegroundTracker
import app.common.CrashHandler
import app.common.PermissionStats
import app.common.SpStore
import app.lifecycle.FlutterForegroundTracker
import appicon.Analytics
import com.blankj.utilcode.util.Utils
import com.valneren.verse.notification.NotifyManager

class KinjApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        FlutterForegroundTracker().register()
        ForegroundTracker.getTracker().init(this)
        SpStore.init(this, true)
        // KinjMainActivity takes its engine from EngineManager.engine, which stays null until this
        // call.
        EngineManager.start(this)
        Analytics.setTracker(PermissionStats())
        NotifyManager.start()
        KinjNotificationLiveService.startIfNotRunning(this)
    }
}
