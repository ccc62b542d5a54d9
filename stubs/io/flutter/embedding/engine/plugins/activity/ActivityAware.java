// Stands in for the Flutter embedding's io.flutter.embedding.engine.plugins.activity.ActivityAware (not served here).
package io.flutter.embedding.engine.plugins.activity;

/** A plugin told when the engine's activity attaches and detaches. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
