/*
 * Tracks whether the app is in the foreground by counting started activities across the whole
 * application. It tells the Flutter engine and the float dialog when the app enters the
 * foreground, tells the Flutter engine when it leaves, and stores the exit time. register must run
 * for any callbacks to arrive.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import app.analytics.EventReporter
import app.common.SpStore
import com.valneren.verse.EngineManager
import com.valneren.verse.notification.FloatDialog
import com.valneren.verse.pigeon.PigeonMain
import com.blankj.utilcode.util.Utils

class FlutterForegroundTracker : Application.ActivityLifecycleCallbacks {
    val tag = "FlActivityLifecycle"
    /**
     * Counts activities between start and stop, ignored ones included, and is clamped at zero on
     * stop.
     */
    var startedCount: Int = 0
    var inForeground: Boolean = false
    /**
     * Starts true, and the latest pause or resume of any activity overwrites it. Exit is reported
     * only while it is true.
     */
    var paused: Boolean = true

    fun register() {
        try {
            Utils.getApp()
                .registerActivityLifecycleCallbacks(this)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Counted before the ignore check, so an ignored activity still holds the count above zero
        // until it stops.
        startedCount++
        val activityName = getActivityClassName(activity)
        // Activities on the ignore list do not count as entering the foreground
        if (EventReporter.getInstance().isIgnoredActivity(activityName)) {
            return
        }
        // Only the move from background fires callbacks. A second activity starting while already
        // in the foreground does nothing.
        val wasBackground = !inForeground
        inForeground = true
        if (wasBackground) {
            Log.d(tag, "onEnterForeground: ")
            EngineManager.flutterMain?.onEnterForeground { }
            FloatDialog.Companion.onAppForeground()
        }
    }

    /**
     * Returns null if reading the class name throws.
     */
    fun getActivityClassName(activity: Activity): String? =
        runCatching {
            activity.javaClass.name
        }.getOrNull()


    override fun onActivityResumed(activity: Activity) {
        paused = false
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount < 0) {
            startedCount = 0
        }

        if (startedCount == 0) {
            if (inForeground && paused) {
                inForeground = false
                Log.d(tag, "onExitForeground: ")

                EngineManager.flutterMain?.onExitForeground { }
                //离开前台时记录时间
                SpStore.putLong("KEY_EXIT_FOREGROUND_TIME", System.currentTimeMillis())
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
