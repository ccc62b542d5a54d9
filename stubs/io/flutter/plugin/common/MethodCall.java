// Stands in for the Flutter embedding's io.flutter.plugin.common.MethodCall (not served here).
package io.flutter.plugin.common;

/** A method name with its arguments, as a method channel delivers it. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
