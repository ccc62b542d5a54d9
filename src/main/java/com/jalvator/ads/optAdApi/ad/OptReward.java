package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ad.placement.AdSlot;

/**
 * Rewarded ad placement: loads through the SDK's rewarded stack (AdSlot, its loader registry, the
 * strategy loaders and RewardedAdPool) and shows the pooled ads.
 */
public class OptReward {
    private final AdSlot slot;

    public OptReward(String placementId) {
        slot = new AdSlot(placementId);
    }

    public void loadAd(boolean autoLoad, OptAdLoadListener listener) {
        slot.load(autoLoad, listener);
    }

    public boolean isLoadComplete() {
        return slot.isLoaded();
    }

    /** The info of the ad that would show next, or null when none is pooled. */
    public OptAdInfo isReady() {
        return slot.getAdInfo("default");
    }

    /** As isReady, with the info marked for the position it would show at. */
    public OptAdInfo isReady(String positionId) {
        OptAdInfo info = slot.getAdInfo(positionId);
        if (info != null) {
            info.setPositionId(positionId);
        }
        return info;
    }

    public IRenderView show(Activity activity, String positionId, OptAdShowListener listener) {
        return slot.show(activity, positionId, listener);
    }

    public void stopAutoLoad() {
        slot.stopAutoLoad();
    }

    /** A show opportunity at the position, to the placement's event reports. */
    public void shouldShow(String positionId) {
        slot.reportAdEvent(positionId);
    }

    public void destroy() {
        slot.destroy();
    }
}
