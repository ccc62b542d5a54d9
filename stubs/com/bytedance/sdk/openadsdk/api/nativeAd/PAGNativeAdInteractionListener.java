// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener): the native interaction listener.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
