// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener): the banner load listener.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGBannerAdLoadListener extends PAGLoadListener<PAGBannerAd> {
}
