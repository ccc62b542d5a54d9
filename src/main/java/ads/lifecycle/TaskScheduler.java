/*
 * Holds one shared scheduled thread pool used to run tasks now or after a delay, with helpers to
 * schedule, run and cancel them.
 */
package ads.lifecycle;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    public static final ScheduledThreadPoolExecutor executor;

    static {
        int corePoolSize = 12;

        executor = new ScheduledThreadPoolExecutor(corePoolSize);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        // Rejected tasks, such as those submitted after shutdown, are dropped without an
        // exception, so callers get no sign that they never ran.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // ignore
            }

        });
    }

    public static void cancelTask(RunnableScheduledFuture<?> runningTask) {
        if (runningTask == null) {
            return;
        }
        // Passing true interrupts the task if it is already running; remove also takes it out of
        // the pool's queue instead of leaving it there until its delay ends.
        runningTask.cancel(true);
        executor.remove(runningTask);
    }

    public static RunnableScheduledFuture<?> scheduleTask(Runnable task, long delay, TimeUnit unit) {
        return (RunnableScheduledFuture<?>) executor.schedule(task,delay,unit);
    }

    public static void executeTask(Runnable task) {
        executor.execute(task);
    }
}
