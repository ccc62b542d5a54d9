// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.PAGLoadListener): what every load listener shares.
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<T> {
    void onAdLoaded(T ad);

    void onError(int code, String message);
}
