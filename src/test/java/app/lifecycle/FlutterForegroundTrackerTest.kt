/*
 * Takes KinjMainActivity to the background and back while fake message handlers on the engine's
 * messenger record each onEnterForeground and onExitForeground call. It then checks that
 * KEY_EXIT_FOREGROUND_TIME is written again at each exit.
 */
package app.lifecycle

import app.common.SpStore
import com.valneren.verse.EngineManager
import com.valneren.verse.KinjMainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterForegroundTrackerTest {

    @Test
    fun movingTheAppToTheBackgroundAndBackTellsFlutterAndStoresEachExitTime() {
        val calls = mutableListOf<String>()
        for (method in listOf("onEnterForeground", "onExitForeground")) {
            // The handlers are set before the activity is built so the first enter is caught.
            // Replying null completes each call.
            BasicMessageChannel(EngineManager.engine!!.dartExecutor, "dev.flutter.pigeon.FlutterMain.$method", StandardMessageCodec.INSTANCE)
                .setMessageHandler { _, reply -> calls.add(method); reply.reply(null) }
        }
        // The app was left once before, an hour ago.
        SpStore.putLong("KEY_EXIT_FOREGROUND_TIME", System.currentTimeMillis() - 3_600_000)

        // setup takes the activity through create, start and resume, which brings the first enter
        // call.
        val launcher = Robolectric.buildActivity(KinjMainActivity::class.java).setup()
        assertEquals(listOf("onEnterForeground"), calls)

        // The time is taken just before the stop, so a stored time at or after it must have been
        // written by this exit, not the one from an hour ago.
        val beforeExit = System.currentTimeMillis()
        launcher.pause().stop()
        assertEquals(listOf("onEnterForeground", "onExitForeground"), calls)
        // The push check's 20 minutes count from this exit, not from the first one.
        assertTrue(SpStore.getLong("KEY_EXIT_FOREGROUND_TIME", 0L) >= beforeExit)

        // Coming back from stop brings a second enter call and no extra exit call.
        launcher.restart().resume()
        assertEquals(listOf("onEnterForeground", "onExitForeground", "onEnterForeground"), calls)
    }
}
