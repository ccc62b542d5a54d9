package com.jalvator.ads.ad.data;

/**
 * Strategy modes of a placement rule (rule.getSetting().getStrategyMode()): which loader family
 * serves the placement. WATERFALL loads groups in series, MIX loads in parallel and then in series,
 * MIX_LITE is the lighter MIX with the CloudSmith selection.
 */
public class ControllerData {
    public static final int STRATEGY_MODE_WATERFALL = 1;
    public static final int STRATEGY_MODE_MIX = 2;
    public static final int STRATEGY_MODE_MIX_LITE = 3;
}
