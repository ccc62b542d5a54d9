// Stand-in for the keep-alive Service base `daemon.BaseWorkService` (the shape of HelloDaemon's
// AbsWorkService, com.xdandroid:hellodaemon, which no registry here serves). Plainest working form:
// each start asks shouldStopService, then stops the work or starts it unless it is running. No
// watchdog process, job or alarm restarts the service.
package daemon

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class BaseWorkService : Service() {
    private var alive = false

    abstract fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean
    abstract fun startWork(intent: Intent?, flags: Int, startId: Int)
    abstract fun stopWork(intent: Intent?, flags: Int, startId: Int)
    abstract fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean
    abstract fun onBind(intent: Intent?, alwaysNull: Void?): IBinder?
    abstract fun onServiceKilled(intent: Intent?)

    /** True from onCreate until onDestroy. */
    fun isServiceAlive(): Boolean = alive

    /** Hook for subclasses once their start has run. */
    open fun onServiceStarted() {}

    override fun onCreate() {
        super.onCreate()
        alive = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (shouldStopService(intent, flags, startId)) {
            stopWork(intent, flags, startId)
        } else if (!isWorkRunning(intent, flags, startId)) {
            startWork(intent, flags, startId)
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = onBind(intent, null)

    override fun onTaskRemoved(rootIntent: Intent?) {
        onServiceKilled(rootIntent)
    }

    override fun onDestroy() {
        alive = false
        onServiceKilled(null)
        super.onDestroy()
    }
}
