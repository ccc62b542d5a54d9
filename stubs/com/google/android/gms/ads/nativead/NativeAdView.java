// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdView): the view a native ad's asset views are registered in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public View headlineView, bodyView, callToActionView, iconView, advertiserView;
    public MediaView mediaView;
    public NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public void setHeadlineView(View v) { headlineView = v; }

    public void setBodyView(View v) { bodyView = v; }

    public void setCallToActionView(View v) { callToActionView = v; }

    public void setMediaView(MediaView v) { mediaView = v; }

    public void setIconView(View v) { iconView = v; }

    public void setAdvertiserView(View v) { advertiserView = v; }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        ad.recordImpression();
    }

    /** The AdChoices overlay, which only the real SDK draws. */
    public View getAdChoicesView() { return null; }
}
