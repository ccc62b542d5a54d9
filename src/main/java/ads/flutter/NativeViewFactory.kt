/*
 * Shows a native ad inside a Flutter platform view. Flutter calls create, which builds a
 * NativePlatformView from the creation-params map. Its init inflates the container layout, reads
 * the placement and position ids and an optional tag, and builds a render listener that reports
 * back over the Flutter render channel under the view's key. It then shows the ad into the
 * container and stores the result in ViewRegistry under that same key. dispose removes the entry
 * again.
 */
package ads.flutter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import ad.bridge.toRenderListener
import com.jalvator.ads.optAdApi.ad.OptNative
import com.valneren.truth.reading.daily.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.HashMap

/** Factory of "ad_flutter/native" views, shaped as the banner and mix-banner ones. */
class NativeViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // A null context fails the !! check and throws. Null or non-map args fail the cast and
        // also throw, so the Dart side must always pass a map.
        return NativePlatformView(context!!, messenger, id, args as HashMap<*, *>)
    }
}

/** Shows the placement's native ad in the container and keeps it in ViewRegistry until dispose. */
class NativePlatformView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: HashMap<*, *>
) : PlatformView {

    /**
     * This key ties the registry entry to this view. For example, Flutter id 7 gives
     * "OptNative_7", which is used both for addView here and for removeView in dispose.
     */
    private val viewId = "OptNative_$id"
    private val rootView: View? = LayoutInflater.from(context).inflate(R.layout.contain_layout, null, true)

    init {
        val contentView = rootView?.findViewById<LinearLayout?>(R.id.container)
        // A missing key becomes an empty string rather than the text "null", because the elvis
        // operator supplies "" before toString.
        val positionId = (creationParams["positionId"] ?: "").toString()
        val placementId = (creationParams["placementId"] ?: "").toString()
        val listener = toRenderListener(
            api = FlutterAdChannels.RenderCallbackApi(messenger),
            viewId = viewId,
            tag = creationParams["tag"] as String?
        )
        ViewRegistry.addView(viewId, OptNative(placementId).show(contentView, positionId, listener))
    }

    override fun getView(): View? = rootView

    override fun dispose() {
        ViewRegistry.removeView(viewId)
    }
}
