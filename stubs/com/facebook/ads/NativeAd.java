// Stand-in for Meta Audience Network (com.facebook.ads.NativeAd).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) { super(placementId); }

    public String getAdBodyText() { return "Body " + placementId; }

    /**
     * Ignores media, icon and click views, unlike the SDK.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickViews) { register(view); }
}
