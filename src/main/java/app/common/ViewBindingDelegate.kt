package app.common

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

/**
 * An activity's binding as a property: the first read inflates [clazz] through its static
 * `inflate(LayoutInflater)` and makes its root the activity's content view, so read it first in
 * onCreate, after super.onCreate.
 */
class ViewBindingDelegate<VB : ViewBinding>(private val clazz: Class<VB>, private val activity: Activity) {
    private var binding: VB? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): VB =
        binding ?: clazz.cast(clazz.getMethod("inflate", LayoutInflater::class.java).invoke(null, activity.layoutInflater))!!
            .also {
                binding = it
                activity.setContentView(it.root)
            }
}
