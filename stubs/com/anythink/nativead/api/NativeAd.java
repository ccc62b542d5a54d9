// Stand-in for the TopOn/AnyThink SDK (com.anythink.nativead.api.NativeAd): a self-rendered fill; prepare binds it and logs the impression.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;

public class NativeAd {
    private final ATAdInfo info;
    private ATNativeEventExListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    public ATNativePrepareInfo prepareInfo;

    NativeAd(ATAdInfo info) { this.info = info; }

    public void setNativeEventListener(ATNativeEventExListener listener) { eventListener = listener; }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) { dislikeListener = listener; }

    public boolean isNativeExpress() { return false; }

    public IATThirdPartyMaterial getAdMaterial() {
        final String id = info.getPlacementId();
        return new IATThirdPartyMaterial() {
            public String getTitle() { return "Title " + id; }

            public String getDescriptionText() { return "Description " + id; }

            public View getAdIconView() { return null; }

            public String getIconImageUrl() { return "https://ads.invalid/icon.png"; }

            public String getCallToActionText() { return "Open"; }

            public View getAdMediaView(ViewGroup parent) { return null; }

            public String getMainImageUrl() { return "https://ads.invalid/main.png"; }

            public String getAdChoiceIconUrl() { return null; }

            public Bitmap getAdLogo() { return null; }
        };
    }

    public void destroy() { eventListener = null; dislikeListener = null; }

    /**
     * Does nothing in this stub; the SDK renders the ad into the view here.
     */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) { }

    /**
     * Reports the impression at once here; the SDK waits until the ad view is shown.
     */
    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        this.prepareInfo = prepareInfo;
        if (eventListener != null) eventListener.onAdImpressed(view, info);
    }
}
