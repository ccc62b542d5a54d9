package executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs view and show work on the main thread, always posted (it runs after the caller returns).
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
