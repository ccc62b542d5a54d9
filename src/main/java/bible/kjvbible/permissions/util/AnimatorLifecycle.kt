/*
 * Each call registers a new observer on the given lifecycle; at destruction that observer
 * unregisters itself and stops the animator.
 */
package bible.kjvbible.permissions.util

import android.animation.Animator
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Cancels the animator when the lifecycle is destroyed. */
fun Animator.bindToLifecycle(lifecycle: Lifecycle) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // Unregisters first, dropping the lifecycle's hold on this observer and the animator
            // it captures.
            owner.lifecycle.removeObserver(this)
            cancel()
        }
    })
}
