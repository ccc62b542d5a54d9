/*
 * Collects ANR reports from storage, uploads up to five of them in one batch, and marks those
 * reports sent once the server reply reports success. start also launches the periodic AnrWatchdog
 * poll. The sending flag lets start run its body only once per process, and reports are sent only
 * when ContextHolder is initialized. Every entry point returns early when CrashGuard reports the
 * class as crashing, and hands any throwable to CrashGuard rather than throwing it.
 */
package anr

import com.facebook.internal.z_2
import guard.CrashGuard
import instrument.AnrFiles
import instrument.AnrReport
import org.json.JSONArray
import org.json.JSONException
import sdk.ContextHolder
import sdk.GraphResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReporter {

    /**
     * Set by the first start call; the shown code never resets it.
     */
    private val sending = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        if (CrashGuard.isCrashing(AnrReporter::class.java)) return
        try {
            // getAndSet returns the previous value, so every call after the first returns here
            // without sending or starting the watchdog again.
            if (sending.getAndSet(true)) return
            if (ContextHolder.isInitialized()) {
                sendReports()
            }
            AnrWatchdog.start()
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (CrashGuard.isCrashing(AnrReporter::class.java)) return
        try {
            if (z_2.T()) return

            // Only pending reports are kept, ordered by AnrReport's own compareTo; a comparison
            // that throws counts as equal.
            val validReports = AnrFiles.listReports().map { file -> AnrReport.fromFile(file) }
                .filter { report -> report.isPending() }
                .sortedWith { o1, o2 -> compareReports(o1, o2) }

            // upload at most 5 reports at once
            var limit = 5
            var i = 0
            // With 8 pending reports len is 5; with 2 it is 2; with none it is 0, and an empty
            // array is still uploaded.
            val len = min(validReports.size, limit)
            val reportArray = JSONArray()
            while (i < len) {
                val report = validReports[i]
                reportArray.put(report)
                i++
            }

            // The callback receives the same first len reports, so only the uploaded ones can be
            // marked sent.
            AnrFiles.uploadReports("anr_reports", reportArray) { response ->
                onReportsSent(validReports.take(len), response)
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrReporter::class.java)
        }
    }

    private fun onReportsSent(validReports: List<AnrReport>, response: GraphResponse) {
        if (CrashGuard.isCrashing(AnrReporter::class.java)) return
        try {
            try {
                // A missing body makes the null-safe check false; a body without "success" makes
                // getBoolean throw JSONException, which is swallowed. In both cases nothing is
                // marked.
                if (response.getError() == null
                    && response.getJSONObject()?.getBoolean("success") == true) {
                    for (report in validReports) {
                        report.markSent()
                    }
                }
            } catch (ignored: JSONException) {
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrReporter::class.java)
        }
    }

    private fun compareReports(lhs: AnrReport, rhs: AnrReport): Int {
        if (CrashGuard.isCrashing(AnrReporter::class.java)) return 0
        try {
            return lhs.compareTo(rhs)
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, AnrReporter::class.java)
            return 0
        }
    }
}
