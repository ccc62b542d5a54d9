/*
 * Builds one BannerPlatformView per platform view request, with arguments decoded by
 * StandardMessageCodec.
 */
package ads.flutter

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.HashMap

class BannerViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // A null context or non-map argument throws here.
        return BannerPlatformView(context!!, messenger, id, args as HashMap<*, *>)
    }
}
