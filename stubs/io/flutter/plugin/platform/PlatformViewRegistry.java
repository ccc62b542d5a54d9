// Stands in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewRegistry (not served here).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when the view type already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
