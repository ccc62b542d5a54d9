// Stands in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewFactory (not served here).
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

/** Creates the platform views of one view type from their decoded creation args. */
public abstract class PlatformViewFactory {

    /** The codec is the one Flutter decodes the creation args with; no Dart side creates views here. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {}

    public abstract PlatformView create(Context context, int viewId, Object args);
}
