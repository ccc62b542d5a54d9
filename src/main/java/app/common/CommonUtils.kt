package app.common

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.Utils

object CommonUtils {

    /** Flutter asset key (as Flutter hands it over) → the APK asset path Flutter packs it under. */
    private fun assetPath(key: String) = "flutter_assets/$key"

    /** The image behind a Flutter asset key, or null when there is none. */
    fun loadBitmap(path: String?): Bitmap? {
        if (path.isNullOrBlank()) return null
        return runCatching {
            Utils.getApp().assets.open(assetPath(path)).use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }

    /** A Glide model for a Flutter asset key. */
    fun buildImageUrl(path: String?): String? =
        if (path.isNullOrBlank()) null else "file:///android_asset/${assetPath(path)}"

    /** Adds FLAG_IMMUTABLE, which Android 12+ requires of every PendingIntent. */
    fun pendingIntentFlags(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE
}
