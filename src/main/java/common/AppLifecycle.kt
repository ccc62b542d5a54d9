package common

import android.app.ActivityManager
import app.common.SpStore

object AppLifecycle {

    /** Whether the app process is in the foreground (an activity of it is visible). */
    val isForeground: Boolean
        get() = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
            .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

    /** When the app's screens were last shown (left), as FlutterForegroundTracker records it; 0 = never. */
    fun lastShownTime(): Long = SpStore.getLong("KEY_EXIT_FOREGROUND_TIME", 0L)
}
