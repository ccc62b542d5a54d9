// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest): a native request.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGNativeRequest extends PAGRequest {
}
