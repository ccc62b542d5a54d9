// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest): a rewarded request.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGRewardedRequest extends PAGRequest {
}
