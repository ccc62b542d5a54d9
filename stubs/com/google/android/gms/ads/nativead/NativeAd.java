// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd): a native fill; binding it into a NativeAdView logs the impression and pays.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFill;

public class NativeAd extends StandInFill {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final AdListener adListener;
    public boolean destroyed;

    public NativeAd(String adUnitId, AdRequest request, AdListener adListener) {
        super(adUnitId, request);
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK's served assets, these are fixed text built from the unit id and a plain
     * colour icon.
     */
    public String getHeadline() { return "Headline " + adUnitId; }

    public String getBody() { return "Body " + adUnitId; }

    public String getCallToAction() { return "Install"; }

    public Image getIcon() {
        return new Image() {
            public Drawable getDrawable() { return new ColorDrawable(0xFF3366CC); }
        };
    }

    void recordImpression() {
        if (adListener != null) adListener.onAdImpression();
        pay();
    }

    public void destroy() { destroyed = true; }
}
