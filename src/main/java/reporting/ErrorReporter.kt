package reporting

import android.util.Log

/** Reports handled errors; no crash-report service is linked here, so they go to the log. */
class ErrorReporter private constructor() {

    fun logMessage(message: String) {
        Log.e(TAG, message)
    }

    fun logException(t: Throwable) {
        Log.e(TAG, "handled exception", t)
    }

    companion object {
        private const val TAG = "ErrorReporter"
        private val instance = ErrorReporter()
        @JvmStatic
        fun getInstance() = instance
    }
}
