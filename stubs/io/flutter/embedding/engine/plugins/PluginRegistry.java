// Stands in for the Flutter embedding's io.flutter.embedding.engine.plugins.PluginRegistry (not served here).
package io.flutter.embedding.engine.plugins;

/** The plugins attached to an engine. */
public interface PluginRegistry {
    /** Attaches the plugin to the engine: it gets onAttachedToEngine now. */
    void add(FlutterPlugin plugin);
}
