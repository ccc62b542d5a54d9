/*
 * Hosts an ad banner as a Flutter platform view. The constructor inflates a container layout and
 * reads the placement, position, size, color and tag from the creation parameters. It then asks
 * OptBanner to render into that container, with a listener that reports render events over the
 * messenger. The returned render view is stored in ViewRegistry under viewId. dispose removes it
 * from there and destroys it, while getView only ever hands Flutter the inflated root.
 */
package ads.flutter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalvator.ads.optAdApi.ad.OptBanner
import com.jalvator.ads.optAdApi.bean.OptBannerType
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import com.valneren.truth.reading.daily.R
import ad.bridge.toRenderListener
import java.util.HashMap

class BannerPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: HashMap<*, *>
) : PlatformView {

    /**
     * Key used by both addView and removeView; the prefix keeps it apart from the mix banner keys
     * built from the same kind of id.
     */
    private val viewId = "OptBanner_$id"
    private val rootView: View?

    init {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.contain_layout, null, true)
        val contentView = rootView?.findViewById<LinearLayout?>(R.id.container)
        // A missing key becomes an empty string, never null.
        val positionId = (creationParams["positionId"] ?: "").toString()
        val placementId = (creationParams["placementId"] ?: "").toString()

        // A missing key defaults to 0, giving 320x50; any other value, including a non-Int,
        // selects 300x250.
        val bannerType = creationParams["bannerType"] ?: 0
        val color = creationParams["color"]
        val tag = creationParams["tag"] as String?
        val listener = toRenderListener(
            api = FlutterAdChannels.RenderCallbackApi(messenger),
            viewId = viewId,
            tag = tag
        )
        // The color overload is used only when color arrived as an Int; a missing or other-typed
        // value takes the overload without color.
        val renderView = if(color is Int) {
            OptBanner(placementId, if(bannerType == 0) {
                OptBannerType.TYPE_BANNER_320_50
            } else {
                OptBannerType.TYPE_BANNER_300_250
            }).show(contentView,color, positionId, listener)
        } else {
            OptBanner(placementId, if(bannerType == 0) {
                OptBannerType.TYPE_BANNER_320_50
            } else {
                OptBannerType.TYPE_BANNER_300_250
            }).show(contentView, positionId, listener)
        }
        // A null render view is not stored, so dispose then has nothing to destroy.
        ViewRegistry.addView(viewId, renderView)

    }

    override fun getView(): View? = rootView

    override fun dispose() {
        ViewRegistry.removeView(viewId)
    }
}
