/*
 * Puts the host app's launcher icon and label into a Lottie animation. applyAppIcon installs a
 * default font provider and a text delegate that swaps placeholder text layers for the app name or
 * a fixed phrase. It then rasterizes the app icon drawable and, once the composition loads, pushes
 * the bitmap into the icon image layer. Helpers resolve the label and icon resource with
 * fallbacks, and a shared timestamp lets callers debounce repeated triggers.
 */
package appicon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.TextDelegate

object AppIconRenderer {


    const val APP_ICON_LAYER = "app_icon"
    const val APP_NAME_LAYER = "[appname]"
    const val MANAGE_MANUALLY_LAYER = "[Managemanually]"

    val MANAGE_MANUALLY = "Manage Manually"

    var lastCheckTime = 0L

    /**
     * Returns null for a null drawable; otherwise draws it stretched to w by h onto a new
     * ARGB_8888 bitmap.
     */
    fun drawableToBitmap(drawable: Drawable?, w: Int, h: Int): Bitmap? = drawable?.mutate().let { mutated ->
        if(mutated != null) {
            mutated.setBounds(0, 0, w, h)
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                mutated.draw(Canvas(it))
            }
        }
        else null
    }

    fun getAppName(context: Context?): String =
        if (context != null) {
            // Falls back to the package name when the label resource can't be resolved, for
            // example when labelRes is 0.
            try {
                context.getString(context.applicationInfo.labelRes)
            } catch (e: Throwable) {
                context.packageName
            }
        }
        else ""

    fun isRapidRepeat(): Boolean {
        val time = System.currentTimeMillis()
        val elapsedTime = time - lastCheckTime

        // A call 1 to 299 ms after the last accepted one counts as a repeat and does not move the
        // timestamp; calls at 0, 200 and 400 ms give false, true, false.
        if(1 <= elapsedTime && elapsedTime < 300)
            return true

        lastCheckTime = time
        return false
    }

    fun applyAppIcon(context: Context, lottieView: LottieAnimationView, imageSizePx: Int, imageSizePy: Int): Bitmap? {
        lottieView.setFontAssetDelegate(DefaultFontProvider())
        lottieView.setTextDelegate(AppNameTextDelegate(lottieView, getAppName(context)))

        var bitmap: Bitmap? = null

        getIconResId(context).also {
            // A zero resource id means there is no icon, so no bitmap is made and null is
            // returned.
            if(it != 0) {
                bitmap = drawableToBitmap(ContextCompat.getDrawable(context, it), imageSizePx, imageSizePy)
                if(bitmap != null)
                    lottieView.addLottieOnCompositionLoadedListener { composition -> setAppIconImage(lottieView, bitmap, composition) }
            }
        }
        return bitmap
    }

    fun setAppIconImage(lottieView: LottieAnimationView, bitmap: Bitmap?, composition: LottieComposition) {
        lottieView.updateBitmap(APP_ICON_LAYER, bitmap)
    }

    fun getIconResId(context: Context?) =
        try {
            context?.applicationInfo?.icon ?: 0
        } catch (e: Throwable) {
            0
        }

    class DefaultFontProvider: FontAssetDelegate() {
        override fun fetchFont(fontName: String?): Typeface {
            return Typeface.DEFAULT
        }
    }

    class AppNameTextDelegate(view: LottieAnimationView, val appName: String): TextDelegate(view) {
        override fun getText(layerName: String?, input: String?): String =
            if(APP_NAME_LAYER == layerName && APP_NAME_LAYER == input)
                appName
            else if (MANAGE_MANUALLY_LAYER == layerName && MANAGE_MANUALLY_LAYER == input ) {
                MANAGE_MANUALLY
            }
            else super.getText(layerName, input)
    }
}
