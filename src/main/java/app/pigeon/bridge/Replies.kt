package app.pigeon.bridge

import com.valneren.verse.pigeon.PigeonMain.FlutterMain
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Suspends until the callback given to [block] resumes the continuation. */
suspend fun <T> awaitCallback(block: (Continuation<T>) -> Unit): T = suspendCoroutine(block)

/** Makes one FlutterMain call and waits for its reply; [default] when there is no FlutterMain or the reply is null. */
suspend fun <T> FlutterMain?.wrap(default: T, call: FlutterMain.(FlutterMain.Reply<T>) -> Unit): T {
    val main = this ?: return default
    return awaitCallback { continuation ->
        main.call(FlutterMain.Reply { reply -> continuation.resume(reply ?: default) })
    }
}
