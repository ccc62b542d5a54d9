/*
 * Stores boolean flags in a private SharedPreferences file. getPrefs opens the file, or returns
 * null for a null context or a failure. getFlag reads a flag with a false default, and putFlag
 * writes asynchronously through apply.
 */
package appicon

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.core.content.edit

object PermissionPrefs {
    fun getFlag(context: Context?, key: String?): Boolean {
        val pairs = getPrefs(context)
        return pairs?.getBoolean(key, false) ?: false
    }

    fun getPrefs(context: Context?): SharedPreferences? {
        var sp: SharedPreferences? = null
        try {
            if (context != null) {
                sp = context.getSharedPreferences("lib_prems", Context.MODE_PRIVATE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sp
    }

    fun putFlag(context: Context?, key: String?, value: Boolean) {
        // Null or empty keys are ignored, so nothing is written for them.
        if (!TextUtils.isEmpty(key)) {
            getPrefs(context)?.edit { putBoolean(key, value) }
        }
    }
}
