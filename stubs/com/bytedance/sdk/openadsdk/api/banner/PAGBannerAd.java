// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd): a banner fill.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import core.AppContextHolder;

public class PAGBannerAd extends PAGAd {
    private PAGBannerAdInteractionListener listener;
    private View view;
    public boolean destroyed;

    private PAGBannerAd(String adUnitId, PAGBannerRequest request) { super(adUnitId, request); }

    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        answer(adUnitId, listener, new PAGBannerAd(adUnitId, request));
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) { this.listener = listener; }

    /** The banner's view; it reports the show once attached to a window. */
    public View getBannerView() {
        if (view == null) {
            // A blank view with no creative, unlike the real banner.
            view = new View(AppContextHolder.getInstance().getContext());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) listener.onAdShowed();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    /**
     * Only sets a flag; the real destroy releases the banner.
     */
    public void destroy() { destroyed = true; }
}
