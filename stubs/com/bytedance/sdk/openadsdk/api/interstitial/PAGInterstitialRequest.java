// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest): an interstitial request.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGInterstitialRequest extends PAGRequest {
}
