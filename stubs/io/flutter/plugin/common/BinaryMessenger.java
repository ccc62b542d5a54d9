// Stands in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (not served here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Sends binary messages to the handler set for a channel name and hands back its reply. As in
 * Flutter, a message or reply buffer holds its bytes from 0 to its position.
 */
public interface BinaryMessenger {

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
