/*
 * Sends each report body as one JSON POST over a shared OkHttp client with 15-second connect and
 * read timeouts; post returns at once and the result arrives on OkHttp's callback thread.
 */
package report;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts report bodies as JSON; the outcome goes to the OkHttp callback.
 */
public class ReportHttpClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void post(String body, String url, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        CLIENT.newCall(request).enqueue(callback);
    }
}
