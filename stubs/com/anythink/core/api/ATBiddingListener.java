// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATBiddingListener): where a custom network answers TopOn's C2S bid request.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, Object baseAd);
}
