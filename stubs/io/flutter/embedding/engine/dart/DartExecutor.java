// Stands in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor (not served here).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's messenger, in process: no Dart runs here, so whoever plays the Dart side sets
 * handlers on the same channel names. send hands a message to the handler set for its channel and
 * its reply back; a channel with no handler replies null.
 */
public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(received(message), reply -> {
            if (callback != null) {
                callback.reply(received(reply));
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The bytes 0..position of the sender's buffer, as the receiver reads them: from 0 to the limit. */
    private static ByteBuffer received(ByteBuffer sent) {
        if (sent == null) {
            return null;
        }
        ByteBuffer bytes = sent.duplicate();
        bytes.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(bytes.remaining());
        copy.put(bytes);
        copy.flip();
        return copy;
    }
}
