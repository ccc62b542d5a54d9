/*
 * Polls every 500 ms on a single background thread for entries that the system lists as not
 * responding and that belong to this app's uid. For each such entry it sends an ANR report built
 * from the main thread's stack. lastReport holds the last stack sent, so repeated polls during one
 * hang don't send duplicates. Polling begins only after start is called, which AnrReporter.start
 * does once.
 */
package anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import guard.CrashGuard
import instrument.AnrFiles
import instrument.AnrReport
import sdk.ContextHolder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrWatchdog {

    /**
     * Filters the system's error list down to processes running under this app's uid.
     */
    private val uid = Process.myUid()
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stack text of the last report sent; each new stack is compared against it.
     */
    private var lastReport = ""

    private val checkTask = Runnable { checkAnr() }

    @JvmStatic
    fun checkAnr() {
        if (CrashGuard.isCrashing(AnrWatchdog::class.java)) return
        try {
            // Any Exception here, such as a failed cast or an unavailable service, is dropped
            // silently; only other throwables reach CrashGuard.
            val am =
                ContextHolder.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            reportAnrState(am)
        } catch (ignored: Exception) {
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun reportAnrState(am: ActivityManager?) {
        if (CrashGuard.isCrashing(AnrWatchdog::class.java)) return
        try {
            // A null manager or a null error list means there is nothing to report.
            val processes = am?.processesInErrorState ?: return
            for (info in processes) {
                if (info.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) continue
                if (info.uid != uid) continue

                val mainThread = Looper.getMainLooper().thread
                val stackTraceString = AnrFiles.getStackTraceString(mainThread)
                // report the same main thread stack only once
                if (stackTraceString != lastReport && AnrFiles.isAnrThread(mainThread)) {
                    // Recorded before sending, so a send that throws still prevents a repeat for
                    // the same stack.
                    lastReport = stackTraceString
                    AnrReport.create(info.shortMsg, stackTraceString).send()
                }
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashGuard.isCrashing(AnrWatchdog::class.java)) return
        try {
            // Runs first with no delay, then 500 ms after each run ends; each call to start
            // schedules another task.
            scheduler.scheduleWithFixedDelay(checkTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrWatchdog::class.java)
        }
    }
}
