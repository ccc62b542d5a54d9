package reporting

import android.util.Log

/** Where the app reports errors it handles; no crash-reporting service is linked in, so they go to the log. */
class ErrorReporter private constructor() {

    fun logMessage(message: String) {
        Log.w(TAG, message)
    }

    fun logException(e: Throwable) {
        Log.e(TAG, "reported", e)
    }

    companion object {
        private const val TAG = "ErrorReporter"
        private val instance = ErrorReporter()

        fun getInstance(): ErrorReporter = instance
    }
}
