// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd): a native fill.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.List;

public class PAGNativeAd extends PAGAd {
    public ViewGroup registeredView;

    private PAGNativeAd(String adUnitId, PAGNativeRequest request) { super(adUnitId, request); }

    public static void loadAd(String adUnitId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        answer(adUnitId, listener, new PAGNativeAd(adUnitId, request));
    }

    public PAGNativeAdData getNativeAdData() { return new PAGNativeAdData(adUnitId); }

    /** Registers the bound view; the ad counts as shown once it is registered, and a tap on a click or creative view is a click. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, PAGNativeAdInteractionListener listener) {
        registeredView = container;
        for (View view : clickViews) view.setOnClickListener(v -> listener.onAdClicked());
        for (View view : creativeViews) view.setOnClickListener(v -> listener.onAdClicked());
        listener.onAdShowed();
    }
}
