/*
 * Catches crashes in two places. The first is a reflective callback on the main thread's
 * ActivityThread handler that swallows and reports known foreground-service, notification and
 * broadcast failures. The second is an uncaught-exception handler that relaunches the app after a
 * dead system server or an out-of-memory error. Matching walks the whole cause chain by simple
 * class name or by message substring. Construction installs the hook first and then captures the
 * current default handler, which receives any crash that handleFatal declines; the companion's
 * reporting helpers send to ErrorReporter and are also called from SpStore.
 */
package app.common

import android.os.Build
import android.os.DeadSystemException
import android.os.Handler
import android.os.Message
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import reporting.ErrorReporter
import java.lang.reflect.Method

class CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * Compared with javaClass.simpleName, so a class with the same simple name in any package also
     * matches.
     */
    private val ignoredExpNames = setOf(
            "BadForegroundServiceNotificationException",
            "CannotPostForegroundServiceNotificationException",
            "ForegroundServiceDidNotStartInTimeException"
    )
    /**
     * Substrings searched for in every message along the chain; one entry is a package-name
     * prefix, so any message mentioning a class under that package matches.
     */
    private val ignoredExpMessage = setOf(
            "Bad notification(tag=",
    "Context.startForegroundService() did not then call Service.startForeground()",
    "can't deliver broadcast",
    "com.inmobi.media."
    )
    /**
     * Returns true if e or any cause matches. For example, an exception whose own message lacks
     * the text but whose cause's message contains "can't deliver broadcast" matches on the second
     * recursion; reaching a null cause ends the walk with false.
     */
    private fun matchesException(e: Throwable?, expNames : Set<String>, messages: Set<String>) : Boolean {
        if (e == null) return false
        if (expNames.contains(e.javaClass.simpleName)) {
            return true
        }
        val message = e.message
        for (iMessage in messages) {
            if (message != null && message.contains(iMessage)) {
                return true
            }
        }
        val cause = e.cause
        if (cause != null) {
            return matchesException(cause, expNames, messages)
        }
        return false
    }
    /**
     * The handler that was the default when this object was built; null if there was none.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler?

    init {
       // A matched throwable is logged and reported, and the message counts as handled; otherwise
       // the hook rethrows it.
       HandlerHook().installHook { m ->
           if (matchesException(m, ignoredExpNames, ignoredExpMessage)) {
               Log.e(TAG, "hookHandleMessage: " + m.stackTraceToString())
               reportError(m)
               return@installHook true
           } else {
              return@installHook false
           }
       }
        // Captured at construction, so installing this instance as the default afterwards makes
        // uncaughtException delegate to the previous handler rather than to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    inner class HandlerHook {
        fun installHook(intercept: (m: Throwable) -> Boolean) {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val hClass = Class.forName("android.app.ActivityThread\$H")
                val mhField = activityThreadClass.getDeclaredField("mH")
                mhField.isAccessible = true

                // Reads the main ActivityThread's mH handler instance; if any reflective lookup
                // fails, the catch below only logs it and no hook is installed.
                val currentActivityThreadMethod =
                    activityThreadClass.getDeclaredMethod("currentActivityThread")
                val activityThread = currentActivityThreadMethod.invoke(null)
                val mHField = mhField[activityThread]
                val sCallbackField = Handler::class.java.getDeclaredField("mCallback")
                val handleMessageMethod = hClass.getMethod("handleMessage", Message::class.java)
                sCallbackField.isAccessible = true
                // Handler.dispatchMessage tries mCallback first. By calling H.handleMessage itself
                // and always returning true, this callback runs every main-handler message inside
                // its try block and keeps the handler's own handleMessage from running a second
                // time.
                class HookCallback(private val algo: Any, private val algm: Method) :
                    Handler.Callback {
                    override fun handleMessage(msg: Message): Boolean {
                        try {
                            algm.invoke(algo, msg)
                        } catch (e: Throwable) {
                           // Exceptions from Method.invoke arrive wrapped in
                           // InvocationTargetException, which is why matching follows the cause
                           // chain; unmatched ones are rethrown as caught.
                           if (!intercept(e)) throw e
                        }
                        return true
                    }
                }
                sCallbackField[mHField] = HookCallback(mHField, handleMessageMethod)
            } catch (e: Throwable) {
                e.printStackTrace()
                ErrorReporter.getInstance().logMessage("hookHandleMessage exp -> ${e.stackTraceToString()}")
            }
        }
    }

    /**
     * Returns true once the crash is reported and a relaunch is requested, so the default handler
     * is skipped; false lets uncaughtException delegate.
     */
    fun handleFatal(thread: Thread, ex: Throwable): Boolean {
        val stackTrace = ex.stackTraceToString()
        Log.w(TAG, stackTrace)
        // Android 7.0 及以上的 DeadSystemException：上报并处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ex is DeadSystemException) {
            reportError(ex)
            AppUtils.relaunchApp(true)
            return true
        }

        // 异常链中含 OutOfMemoryError 时，记录内存信息并上报
        if (ThrowableUtils.isCausedBy(ex, OutOfMemoryError::class.java)) {
            val runtime = Runtime.getRuntime()
            val maxMemory = runtime.maxMemory()
            val freeMemory = runtime.freeMemory()
            // Max heap minus free heap; for example, max 512 MB and free 100 MB are logged as 412
            // MB against 512 MB.
            val curMemory = maxMemory - freeMemory
            // Number of live threads, taken as the size of the all-stack-traces map.
            val curStack = Thread.getAllStackTraces().size
            val oomInfo =  "cur_memory: ${ConvertUtils.byte2FitMemorySize(curMemory)}/${ConvertUtils.byte2FitMemorySize(maxMemory)}  ,curStack: $curStack"
            Log.d(TAG, oomInfo)
            ErrorReporter.getInstance().logMessage(oomInfo)
            reportError(ex)
            AppUtils.relaunchApp(true)
            return true
        }
        return false
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            // Only Exception is caught here, so an Error raised during handling still escapes this
            // method.
            if (!handleFatal(thread, ex)) {
                defaultHandler?.uncaughtException(thread, ex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object CrashReporter {
        const val TAG = "UncaughtException"

        /**
         * 打印 so 文件目录到日志中
         * @param ex 需要上报的异常
         */
        fun logSoLibraryFiles(ex: Throwable) {
            try {
                // Logs a listing of the app's native library directory before reporting, so
                // reports of native load failures show which library files were present.
                val nativeLibraryDir = Utils.getApp().applicationInfo.nativeLibraryDir
                val logMessage = if(FileUtils.isFileExists(nativeLibraryDir)) {
                     "so_lib_files: ${FileUtils.listFilesInDir(nativeLibraryDir)}"
                } else {
                    "so_lib_files:$nativeLibraryDir not exist"
                }
                Log.d(TAG, logMessage)
                ErrorReporter.getInstance().logMessage(logMessage)
                reportError(ex)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        fun reportError(e : Throwable) {
            ErrorReporter.getInstance().logException(e)
        }
    }
}
