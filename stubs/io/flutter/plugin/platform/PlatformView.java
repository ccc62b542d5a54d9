// Stands in for the Flutter embedding's io.flutter.plugin.platform.PlatformView (not served here).
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that the Flutter side embeds. */
public interface PlatformView {
    View getView();

    void dispose();
}
