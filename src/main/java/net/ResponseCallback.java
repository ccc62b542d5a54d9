package net;

/**
 * Told the outcome of one request that RequestExecutor runs.
 */
public interface ResponseCallback<T> {
    void onSuccess(T data);

    void onFailure(RequestError error);
}
