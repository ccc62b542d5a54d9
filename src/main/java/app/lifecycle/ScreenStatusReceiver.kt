/*
 * Handles screen broadcasts: on screen-on it pauses NotifyManager's check, and on unlock it stops
 * that check and forwards the unlock to EngineManager.flutterMain when one is set. Screen-on
 * normally arrives before user-present, so the pause precedes the stop.
 */
package app.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valneren.verse.EngineManager
import com.valneren.verse.notification.NotifyManager
import com.valneren.verse.pigeon.PigeonMain
import kotlin.random.Random

class ScreenStatusReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action, such as screen off, matches neither branch and is
        // ignored.
        if (intent?.action == Intent.ACTION_USER_PRESENT) {
            // 屏幕解锁
            Log.d(
                "ScreenStatusReceiver",
                "onReceive: user present"
            )
            // debugFlag reads a constant false, so the else branch is the one that runs.
            if (PushRotation.debugFlag) {
                when (Random.nextInt(5)) {
                    0 -> {
                        PushRotation.advanceInt(110)
                    }

                    1 -> {
                        PushRotation.ifSlotMatches("11")
                    }

                    2 -> {
                        PushRotation.advanceLong(10)
                    }

                    3 -> {
                        PushRotation.ifSlotMatches("115")
                    }

                    4 -> {
                        PushRotation.advanceInt(12)
                    }
                }
            } else {
                NotifyManager.onStopCheck()
                // If flutterMain is null the unlock is not forwarded; otherwise onScreenUnlocked
                // gets the callback's Void? argument and does nothing with it.
                EngineManager.flutterMain?.onUnlockScreen { onScreenUnlocked(it) }
            }

        } else if (intent?.action == Intent.ACTION_SCREEN_ON) {
            // 亮屏
            Log.d(
                "ScreenStatusReceiver",
                "onReceive: screen on"
            )
            NotifyManager.onPauseCheck()
        }
    }

    companion object {
        private fun onScreenUnlocked(void: Void?) {
        }
    }
}
