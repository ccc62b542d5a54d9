package device

import android.content.res.Resources

object DeviceCapability {

    /** With a large font scale the expanded custom layout no longer fits, so the normal one is used. */
    fun prefersNormalLayout(): Boolean = Resources.getSystem().configuration.fontScale >= 1.3f
}
