// Stands in for the Flutter embedding's io.flutter.plugin.common.MessageCodec (not served here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {

    /** The encoded bytes run from 0 to the returned buffer's position; null for a null message. */
    ByteBuffer encodeMessage(T message);

    /** Reads from the buffer's position to its limit; null for a null buffer. */
    T decodeMessage(ByteBuffer message);
}
