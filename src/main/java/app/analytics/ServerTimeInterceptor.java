/*
 * Estimates server time from the HTTP Date header of responses passing through an OkHttp client,
 * keeping the estimate from the fastest round trip seen. Each response's latency is measured with
 * the monotonic elapsedRealtime clock and passed to updateOffset, which stores server time minus
 * elapsedRealtime. getServerTime adds elapsedRealtime back, and uses the device clock until a
 * sample exists or while the two agree closely.
 */
package app.analytics;

import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerTimeInterceptor implements Interceptor {

    public static long currentServerTime() {
        return INSTANCE.getServerTime();
    }

    public static final ServerTimeInterceptor INSTANCE = new ServerTimeInterceptor();

    public static ServerTimeInterceptor getInstance() {
        return INSTANCE;
    }

    public long timeOffset;
    public boolean hasOffset;

    /**
     * Long.MAX_VALUE means no sample yet; only a strictly lower latency replaces the offset.
     */
    public volatile long minLatency = Long.MAX_VALUE;

    public ServerTimeInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = SystemClock.elapsedRealtime();
        Response response = chain.proceed(request);
        long end = SystemClock.elapsedRealtime();
        updateOffset(end - start, response.headers());
        return response;
    }

    public Interceptor asInterceptor() {
        return this;
    }

    public synchronized long getServerTime() {
        long localTime = System.currentTimeMillis();
        if (!hasOffset) {
            return localTime;
        }
        long srvTime = timeOffset + SystemClock.elapsedRealtime();
        return isValidOffset(srvTime, localTime) ? srvTime : localTime;
    }

    public final synchronized void updateOffset(long latency, Headers headers) {
        if (headers == null) {
            return;
        }
        if (latency < minLatency) {
            try {
                Date date = headers.getDate("Date");
                if (date != null) {
                    setServerTime(date.getTime());
                    minLatency = latency;
                }
            } catch (Throwable e) {
            }
        }
    }


    public final synchronized void setServerTime(long serverMillis) {
        timeOffset = serverMillis - SystemClock.elapsedRealtime();
        hasOffset = true;
    }

    /**
     * offset is the estimated server time. With minLatency 300 ms and server time 10000, local
     * time 9950 or 10200 selects server time, while 10050 is within 300/3 = 100 ms and keeps local
     * time.
     */
    public final boolean isValidOffset(long offset, long localTime) {
        // 本地时间早于服务器时间，或超出服务器时间加最小延迟的三分之一时，使用服务器时间
        long latency = minLatency;
        return latency != Long.MAX_VALUE && (localTime < offset || localTime > offset + latency / 3);
    }
}
