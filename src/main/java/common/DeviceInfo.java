package common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.AnalyticsConfig;
import util.Logger;

/**
 * Device facts and helpers for the analytics events.
 */
public class DeviceInfo {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Whether both times fall on the same calendar day in the analytics time zone.
     */
    public static boolean isSameDay(long time1, long time2, String tag) {
        Calendar c1 = Calendar.getInstance(AnalyticsConfig.getInstance().getTimeZone());
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance(AnalyticsConfig.getInstance().getTimeZone());
        c2.setTimeInMillis(time2);
        boolean same = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        Logger.debug(tag, "same day: " + same);
        return same;
    }

    /**
     * Runs the task on one background thread, in order of submission; a failure is only logged.
     */
    public static void runAsync(Callable<Void> task) {
        worker.execute(() -> {
            try {
                task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static long totalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static long totalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }
}
