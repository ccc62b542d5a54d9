// Stands in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (not served here):
// the handler and result types that method-call handlers implement.
package io.flutter.plugin.common;

public final class MethodChannel {

    private MethodChannel() {}

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
