// Stand-in for Meta Audience Network (com.facebook.ads.NativeBannerAd).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) { super(placementId); }

    public String getAdSocialContext() { return "Social " + placementId; }

    public String getSponsoredTranslation() { return "Sponsored"; }

    /**
     * Ignores iconView; the real SDK fills it.
     */
    public void registerViewForInteraction(View view, MediaView iconView) { register(view); }
}
