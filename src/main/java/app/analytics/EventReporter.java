package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import cache.ReportCache;
import json.adapter.EventParams;
import json.adapter.ReportBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the analytics events: one at a time on its own thread, as a JSON array POSTed to the
 * event's address; a 2xx reply is a success. A failed send is tried up to MAX_TRIES times in all,
 * then the event hears onFailure (and a cacheable body is kept for later). Every reply also sets
 * the server clock that the events stamp their time with.
 */
public class EventReporter {

    /**
     * Turns every report off.
     */
    public static volatile boolean disabled;

    static final int MAX_TRIES = 5;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ServerTimeInterceptor.getInstance().asInterceptor())
            .build();

    /**
     * Null is ignored (a factory returns null while reporting is off).
     */
    public void submit(EventRecord event) {
        if (event == null || disabled) {
            return;
        }
        worker.execute(() -> start(event));
    }

    /**
     * A named event with one parameter and an optional value; enabled false sends nothing.
     */
    public void report(String name, String param, String value, boolean enabled) {
        if (!enabled) {
            return;
        }
        submit(new EventRecord() {
            @Override
            public ReportBody buildReport(Context context) {
                EventParams params = new EventParams();
                params.putString("event", name);
                params.putString("param", param);
                if (value != null) {
                    params.putString("value", value);
                }
                params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
                addCommonParams(context, params);
                ReportBody body = new ReportBody();
                body.add(params);
                return body;
            }

            @Override
            public boolean shouldReport(Context context) {
                return !isSuppressed(context);
            }

            @Override
            public void onSuccess(Context context) {
            }

            @Override
            public void onFailure(Context context, String errorMessage) {
            }
        });
    }

    private void start(EventRecord event) {
        Context context = Utils.getApp();
        try {
            if (!event.shouldReport(context)) {
                return;
            }
            ReportBody body = event.buildReport(context);
            String url = event.getEventKey(context);
            if (body == null || TextUtils.isEmpty(url)) {
                event.onDrop(context, body == null ? "no body" : "no url", true);
                return;
            }
            send(context, event, url, body, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void send(Context context, EventRecord event, String url, ReportBody body, int nTry) {
        String error;
        Request request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                event.onSuccess(context);
                ReportCache.getInstance().resend();
                return;
            }
            error = "HTTP " + response.code();
        } catch (Throwable t) {
            error = String.valueOf(t);
        }
        if (nTry + 1 < MAX_TRIES) {
            worker.schedule(() -> send(context, event, url, body, nTry + 1), event.getRetryDelay(nTry), TimeUnit.MILLISECONDS);
            return;
        }
        if (event.isCacheable()) {
            ReportCache.getInstance().add(body, event.priority);
        }
        event.onFailure(context, error);
    }

    /**
     * The app's screens that open over other apps (the push banner, the auto-start guides): being
     * on one of them does not count as the app being in the foreground.
     */
    private static final String[] IGNORED_ACTIVITIES = {
            "com.valneren.verse.notification.KinjNotificationShowActivity",
            "bible.kjvbible.permissions.autostart."
    };

    public boolean isIgnoredActivity(String activityName) {
        if (activityName == null) {
            return false;
        }
        for (String name : IGNORED_ACTIVITIES) {
            if (activityName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /** True while the app is in the foreground with one of its own (not ignored) screens on top. */
    public boolean isForeground() {
        Activity top = ActivityUtils.getTopActivity();
        return AppUtils.isAppForeground() && top != null && !isIgnoredActivity(top.getClass().getName());
    }
}
