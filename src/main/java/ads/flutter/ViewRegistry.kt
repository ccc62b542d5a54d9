/*
 * Holds render views by string key so platform views can store and later destroy them; the map has
 * no synchronization.
 */
package ads.flutter

import com.jalvator.ads.optAdApi.renderview.IRenderView

object ViewRegistry {
    private val views: MutableMap<String, IRenderView> = mutableMapOf()

    fun addView(id: String, view: IRenderView?) {
        view?.let {
            views[id] = view
        }
    }

    fun getView(id: String): IRenderView? = views[id]

    fun removeView(id: String?) {
        id?.let {
            // An unknown or already removed key does nothing.
            views.remove(id)?.destroy()
        }

    }
}
