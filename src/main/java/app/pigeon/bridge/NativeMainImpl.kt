package app.pigeon.bridge

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.blankj.utilcode.util.Utils
import com.valneren.verse.pigeon.PigeonMain

/** Dart's side of the start: until Dart's main() reports in, nothing asks Flutter for data. */
object NativeMainImpl : PigeonMain.NativeMain {

    @Volatile
    var isMainRunCompleted: Boolean = false
        private set

    override fun mainRunCompleted() {
        isMainRunCompleted = true
    }

    /** True in the app's own process, whose name is the package name. */
    fun inMainProcess(): Boolean {
        val app = Utils.getApp()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName == app.packageName
    }
}
