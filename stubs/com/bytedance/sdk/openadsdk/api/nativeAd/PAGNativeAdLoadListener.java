// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener): the native load listener.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGNativeAdLoadListener extends PAGLoadListener<PAGNativeAd> {
}
