// Stand-in for the Bigo Ads SDK's native ad (sg.bigo.ads.api.NativeAd): its material and view registration.
package sg.bigo.ads.api;

import android.view.View;

import java.util.List;

public class NativeAd extends Ad {
    public enum CreativeType { IMAGE, VIDEO }

    public NativeAdView registeredView;
    private final VideoController videoController = new VideoController();

    NativeAd(AdRequest request) { super(request); }

    /**
     * The text here is fixed and built from the slot id, while the SDK returns the served ad's
     * material.
     */
    public String getTitle() { return "Title " + request.slotId; }

    public String getDescription() { return "Description " + request.slotId; }

    public String getCallToAction() { return "Open"; }

    public CreativeType getCreativeType() { return CreativeType.VIDEO; }

    public VideoController getVideoController() { return videoController; }

    public void registerViewForInteraction(NativeAdView adView, MediaView mediaView, AdIconView iconView, AdOptionsView optionsView, List<View> clickViews) {
        registeredView = adView;
    }
}
