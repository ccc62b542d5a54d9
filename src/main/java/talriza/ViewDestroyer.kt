package talriza

import ads.flutter.FlutterAdChannels
import ads.flutter.ViewRegistry

/**
 * Concrete [FlutterAdChannels.ViewDestroyCallback] that looks up the
 * render view in [ViewRegistry] and destroys it.
 */
class ViewDestroyer : FlutterAdChannels.ViewDestroyCallback {
    override fun destroyView(id: String) {
        // An id with no registered view does nothing.
        ViewRegistry.removeView(id)
    }
}
