// Stands in for the Flutter embedding's io.flutter.plugin.common.EventChannel (not served here):
// the stream handler and sink types that event-stream handlers implement.
package io.flutter.plugin.common;

public final class EventChannel {

    private EventChannel() {}

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
