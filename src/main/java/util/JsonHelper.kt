package util

import com.google.gson.Gson

/** The app's one shared Gson. */
object JsonHelper {
    private val gson = Gson()
    fun parser(): Gson = gson
}
