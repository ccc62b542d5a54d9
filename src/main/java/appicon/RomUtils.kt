package appicon

import android.os.Build
import java.util.Locale

/** The vendor, from Build.MANUFACTURER and Build.BRAND, read on every call. */
object RomUtils {

    private fun vendor() = "${Build.MANUFACTURER} ${Build.BRAND}".lowercase(Locale.ROOT)

    fun isMiui() = vendor().contains("xiaomi")

    /** Honor devices use the Huawei system manager too (see PermissionUtils.getHuaweiStartupIntent). */
    fun isHuawei() = vendor().let { it.contains("huawei") || it.contains("honor") }

    fun isVivo() = vendor().contains("vivo")

    fun isOppo() = vendor().contains("oppo")
}
