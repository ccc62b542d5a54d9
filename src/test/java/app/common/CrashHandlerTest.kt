package app.common

import android.app.ActivityThread
import android.app.IApplicationThread
import android.app.RemoteServiceException
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    /** What the system does when it crashes the app: a crash message to the main thread's ActivityThread handler. */
    private fun systemCrash(message: String, typeId: Int) {
        (ActivityThread.currentActivityThread().applicationThread as IApplicationThread).scheduleCrash(message, typeId, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anExceptionTheFilterSwallowsDoesNotReachTheDefaultHandlerWhileAnotherDoes() {
        assertTrue("the application installs it", Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        val reached = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        try {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> reached.add(e) }
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())

            // A foreground service's bad notification is swallowed on the main thread.
            systemCrash("Bad notification(tag=null id=12001)", RemoteServiceException.BadForegroundServiceNotificationException.TYPE_ID)
            // Another crash from the system still goes out of the main loop (on a device, to the default handler).
            val other = assertThrows(Throwable::class.java) { systemCrash("other", 0) }
            assertTrue(ThrowableUtils.isCausedBy(other, RemoteServiceException::class.java))

            val failure = IllegalStateException("worker")
            Thread { throw failure }.apply { start(); join() }
            assertEquals(listOf(failure), reached)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
