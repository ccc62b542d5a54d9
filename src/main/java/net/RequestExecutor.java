/*
 * Bridges a prepared ApiCall to a typed ResponseCallback: a call that was never built fails at
 * once with its stored error, and otherwise OkHttp's asynchronous result becomes exactly one
 * onSuccess or onFailure. deliver picks the thread for every outcome.
 */
package net;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tools.JsonMapperProvider;

/**
 * Runs an ApiCall asynchronously and reads a 2xx JSON reply into the call's type. The callback
 * runs on the given executor, or on OkHttp's thread when it is null.
 */
public class RequestExecutor {

    public static <T> void execute(ApiCall<T> apiCall, Executor executor, ResponseCallback<T> callback) {
        // No request exists, so the failure is reported without any network I/O, with code -1 and
        // the ApiCall's error text as the message.
        if (apiCall.call == null) {
            deliver(executor, () -> callback.onFailure(new RequestError(-1, apiCall.error)));
            return;
        }
        apiCall.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(executor, () -> callback.onFailure(new RequestError(-1, String.valueOf(e))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including when reading the
                // JSON throws.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        RequestError error = new RequestError(response.code(), response.message());
                        deliver(executor, () -> callback.onFailure(error));
                        return;
                    }
                    T data = JsonMapperProvider.get().fromJson(body.charStream(), apiCall.type);
                    deliver(executor, () -> callback.onSuccess(data));
                } catch (Exception e) {
                    // A 2xx reply that could not be read into the type keeps its HTTP code, with
                    // the exception text as the message.
                    RequestError error = new RequestError(response.code(), String.valueOf(e));
                    deliver(executor, () -> callback.onFailure(error));
                }
            }
        });
    }

    private static void deliver(Executor executor, Runnable runnable) {
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
