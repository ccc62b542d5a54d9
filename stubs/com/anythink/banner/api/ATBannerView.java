// Stand-in for the TopOn/AnyThink SDK (com.anythink.banner.api.ATBannerView): a banner view; it is shown once it is attached to a window.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATBannerExListener listener;
    private StandInAd ad;
    public Map<String, Object> localExtra;

    public ATBannerView(Context context) { super(context); }

    public void setPlacementId(String placementId) {
        ad = new StandInAd(placementId) {
            @Override
            protected void onFilled() { if (listener != null) listener.onBannerLoaded(); }

            @Override
            protected void onFailed(AdError error) { if (listener != null) listener.onBannerFailed(error); }
        };
    }

    public void setLocalExtra(Map<String, Object> localExtra) { this.localExtra = localExtra; }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) { ad.setAdSourceStatusListener(listener); }

    public void setBannerAdListener(ATBannerExListener listener) { this.listener = listener; }

    public ATAdStatusInfo checkAdStatus() { return ad.checkAdStatus(); }

    public void loadAd() { ad.load(); }

    /**
     * Here this only drops the listener, and the placement's ready fill stays loaded, unlike the
     * SDK's destroy, which releases the banner's ad.
     */
    public void destroy() { listener = null; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && ad.isAdReady() && listener != null) listener.onBannerShow(ad.checkAdStatus().getATTopAdInfo());
    }
}
