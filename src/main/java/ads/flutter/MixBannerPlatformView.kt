/*
 * Hosts a mixed banner/native ad as a Flutter platform view, following the same flow as the banner
 * view. It inflates the container, reads the parameters and renders through OptMixBannerNative
 * with a layout id and a messenger-backed listener. The render view is registered under viewId so
 * dispose can destroy it.
 */
package ads.flutter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalvator.ads.optAdApi.ad.OptMixBannerNative
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import com.valneren.truth.reading.daily.R
import ad.bridge.toRenderListener
import java.util.HashMap

class MixBannerPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: HashMap<*, *>
) : PlatformView {

    /**
     * Registry key for this view, prefixed differently from banner keys.
     */
    private val viewId = "OptMixBannerNative_$id"
    private val rootView: View?

    init {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.contain_layout, null, true)
        val contentView = rootView?.findViewById<LinearLayout?>(R.id.container)
        val positionId = (creationParams["positionId"] ?: "").toString()
        val placementId = (creationParams["placementId"] ?: "").toString()

        // A missing key gives 0; a value that is not an Int makes this cast throw and the view
        // fails to build.
        val layoutId = (creationParams["layoutId"] ?: 0) as Int
        val color = creationParams["color"]
        val tag = creationParams["tag"] as String?
        val listener = toRenderListener(
            api = FlutterAdChannels.RenderCallbackApi(messenger),
            viewId = viewId,
            tag = tag
        )
        // Color is passed only when it is an Int; otherwise the overload without color is used.
        val renderView = if (color is Int) {
            OptMixBannerNative(placementId)
                .show(contentView, positionId, color, layoutId, listener)
        } else {
            OptMixBannerNative(placementId)
                .show(contentView, positionId, layoutId, listener)
        }

        // Null results are ignored by addView.
        ViewRegistry.addView(viewId, renderView)

    }

    override fun getView(): View? = rootView

    override fun dispose() {
        ViewRegistry.removeView(viewId)
    }
}
