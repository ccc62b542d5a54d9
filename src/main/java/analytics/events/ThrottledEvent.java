/*
 * Base for events that allow only one pending report per key, using a set shared across the
 * process. Subclasses add a key in shouldReport and remove it in their callbacks. Requests go to
 * the configured core URL when one is set.
 */
package analytics.events;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.AnalyticsConfig;
import app.analytics.EventRecord;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ThrottledEvent extends EventRecord {
    /**
     * A copy-on-write set, so threads can check and change it without extra locking.
     */
    public static final CopyOnWriteArraySet<String> reportedKeys = new CopyOnWriteArraySet<>();

    public static void markReported(String key) {
        if (!TextUtils.isEmpty(key)) {
            reportedKeys.add(key);
        }
    }

    public static void unmarkReported(String key)  {
        if (!TextUtils.isEmpty(key)) {
            reportedKeys.remove(key);
        }
    }

    @Override
    public final String getEventKey(Context context) {
        String url = AnalyticsConfig.getInstance().getCoreUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return super.getEventKey(context);
    }

    @Override
    public final int getRetryDelay(int nTry) {
        // Tries 0 and 1 wait 100 ms. After that the wait doubles: try 2 waits 500, try 3 waits
        // 1000, and from try 14 on it stays at 500×4096 = 2048000 ms.
        if (nTry < 2) {
            return 100;
        }
        // exponential backoff from 500 ms, exponent capped at 12
        return (int)(500 * Math.pow(2, Math.min(nTry-2, 12)));
    }

    public static boolean isReported(String eventKey) {
        return reportedKeys.contains(eventKey);
    }

}
