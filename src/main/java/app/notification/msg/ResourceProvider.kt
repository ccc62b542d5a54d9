/*
 * Looks up string resources by ID through the application context.
 */
package app.notification.msg

interface ResourceProvider {

    fun getString(resId: Int): String {
        return com.blankj.utilcode.util.Utils.getApp().getString(resId)
    }
}
