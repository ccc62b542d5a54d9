// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.api.ATNative): loads native fills; getNativeAd hands out the loaded one.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATNative extends StandInAd {
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        super(placementId);
        this.listener = listener;
    }

    public void makeAdRequest() { startLoad(); }

    public NativeAd getNativeAd() {
        return isAdReady() ? new NativeAd(take()) : null;
    }

    @Override
    protected void onFilled() { listener.onNativeAdLoaded(); }

    @Override
    protected void onFailed(AdError error) { listener.onNativeAdLoadFail(error); }
}
