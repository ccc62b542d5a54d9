package ads.flutter

import android.os.Looper
import com.valneren.verse.EngineManager
import io.flutter.plugin.common.BasicMessageChannel
import org.robolectric.Shadows.shadowOf

/** Plays Dart on the app engine's ad channels: answers the Flutter APIs and calls the host APIs. */
class DartSide {
    private val messenger get() = EngineManager.engine!!.dartExecutor
    private val codec = FlutterAdChannels.FlutterAdChannelsCodec.INSTANCE

    /** The Dart-side calls received, as "<Api>.<method>" with their arguments. */
    private val received = mutableListOf<Pair<String, List<Any?>?>>()

    fun listens(api: String, vararg methods: String) = methods.forEach { method ->
        BasicMessageChannel(messenger, "dev.flutter.pigeon.$api.$method", codec).setMessageHandler { message, reply ->
            @Suppress("UNCHECKED_CAST")
            received.add("$api.$method" to message as List<Any?>?)
            reply.reply(null)
        }
    }

    /** Calls a host API as Dart does and returns its Pigeon reply ([result] or [error, ...]). */
    fun call(api: String, method: String, vararg args: Any?): List<*> {
        var reply: Any? = null
        BasicMessageChannel(messenger, "dev.flutter.pigeon.$api.$method", codec)
            .send(if (args.isEmpty()) null else args.toList()) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        return reply as List<*>
    }

    /** The arguments of each received call of "<Api>.<method>". */
    fun calls(name: String) = received.filter { it.first == name }.map { it.second }
}
