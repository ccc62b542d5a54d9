// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest): a banner request.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGBannerRequest extends PAGRequest {
    public final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) { this.size = size; }
}
