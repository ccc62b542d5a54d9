// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem): the reward earned.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private final int amount;

    public PAGRewardItem(int amount) { this.amount = amount; }

    public int getRewardAmount() { return amount; }
}
