/*
 * Key-value storage that writes and reads through MMKV and drops to SharedPreferences of the same
 * name whenever an MMKV call throws. init must run first. If init failed on a missing native
 * library, mmkv stays unassigned, so every later access throws and each read and write goes to
 * SharedPreferences instead.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

object SpStore {

    // 出现so异常时，回退到 SP 存储
    private lateinit var mmkv: MMKV

    private val prefs by lazy {
        // Mode 0 is Context.MODE_PRIVATE.
        Utils.getApp().getSharedPreferences("BibleSpUtils", 0)
    }

    /**
     * 先直接使用 mmkv，失败则复原到 SP
     */
    private fun <T> invokeOrFallback(mmkv: () -> T, sp: () -> T): T {
       return try { mmkv() } catch (t: Throwable) { t.printStackTrace(); sp() }
    }


    /**
     * 初始化 mmkv，首次初始化时从 SP 导入数据
     * 缺少 so 库导致的错误只做记录，其余错误继续抛出
     */
    fun init(context: Context, so_load: Boolean) {
        try {
            if(so_load)  MMKV.initialize(context)
            mmkv = MMKV.mmkvWithID("BibleSpUtils")

            // The import runs only until this flag is stored; after that, SharedPreferences is
            // read only on fallback.
            val is_import_sp2mmkv = mmkv.decodeBool("KEY_IMPORT_TO_MMKV", false)
            if (!is_import_sp2mmkv) {
                mmkv.importFromSharedPreferences(getSharedPrefs())
                mmkv.encode("KEY_IMPORT_TO_MMKV", true)
            }
        } catch (t: Throwable) {
            if (ThrowableUtils.isCausedBy(t, UnsatisfiedLinkError::class.java)) {
                CrashHandler.logSoLibraryFiles(t)
            } else {
                throw t
            }
        }
    }

    fun putString(key: String, value: String) = runOrLog({ mmkv.encode(key, value) }) {
        getSharedPrefs().edit().putString(key, value).apply()
    }

    fun getString(key: String): String? {
        // Both stores default to an empty string, so a missing key reads as "" rather than null.
        return invokeOrFallback({ mmkv.decodeString(key, "") }) { getSharedPrefs().getString(key, "") }
    }

    private fun runOrLog(mmkv: () -> Any?, sp: () -> Any?) {
        try { mmkv() } catch (t: Throwable) { t.printStackTrace(); sp() }
    }

    private fun getSharedPrefs(): SharedPreferences {
        return prefs
    }

    fun putLong(key: String, value: Long) = runOrLog({ mmkv.encode(key, value) }) {
        getSharedPrefs().edit().putLong(key, value).apply()
    }

    fun getLong(key: String, fallback: Long): Long {
        return invokeOrFallback({ mmkv.decodeLong(key, fallback) }) { getSharedPrefs().getLong(key, fallback) }
    }
}
