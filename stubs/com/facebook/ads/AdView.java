// Stand-in for Meta Audience Network (com.facebook.ads.AdView): a banner view; its impression is logged when it is attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public static class AdViewLoadConfig extends LoadAdConfig {
    }

    private final FullAd ad;
    public final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        ad = new FullAd(placementId);
    }

    public LoadAdConfig.Builder<AdViewLoadConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(new AdViewLoadConfig());
    }

    public void loadAd(AdViewLoadConfig config) { ad.load(config); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.loaded && ad.listener != null) ad.listener.onLoggingImpression(ad);
    }

    @Override
    public void destroy() { ad.destroy(); }
}
