/*
 * Binds a loaded NativeAd into the app's NativeAdView2 template. It copies the text assets into
 * the title, description and call-to-action slots and places SDK MediaViews in the media and icon
 * slots. It then registers the filled views for clicks, wraps the template's first child together
 * with an AdOptionsView, and tags each asset view with its role. Slots the template lacks are
 * skipped at every step.
 */
package app.ads.meta;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.AdAdapter;
import render.AdRenderer;
import render.NativeAdView2;

public class MetaNativeBinder extends AdRenderer<NativeAd> {

    public MetaNativeBinder(NativeAd ad, AdAdapter adAdapter) {
        // Only the ad is stored, in the field inherited from AdRenderer.
        this.ad = ad;
    }

    public boolean render(NativeAdView2 adView) {
        // Every later step dereferences the ad, so a null ad ends here with false.
        if (ad == null) {
            return false;
        }

        if (adView.getTitleView() != null) {
            adView.setTitle(ad.getAdvertiserName());
        }

        if (adView.getDescView() != null) {
            adView.setDesc(ad.getAdBodyText());
        }

        // A null or empty call-to-action string leaves the button's existing text untouched.
        if (adView.getCallToActionView() != null
                && !TextUtils.isEmpty(ad.getAdCallToAction())) {
            adView.setcallToActionViewText(ad.getAdCallToAction());
        }

        com.facebook.ads.MediaView fbMediaView = null;
        if (adView.getMediaView() != null) {
            // The slot is cleared first so that repeated renders do not stack MediaViews.
            adView.getMediaView().removeAllViews();
            fbMediaView = new com.facebook.ads.MediaView(adView.getContext());
            adView.getMediaView().addView(fbMediaView);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            fbMediaView.setLayoutParams(layoutParams);
        }


        com.facebook.ads.MediaView fbIconMediaView = null;
        if (adView.getAdIconView() != null) {
            adView.getAdIconView().removeAllViews();
            fbIconMediaView = new com.facebook.ads.MediaView(adView.getContext());
            adView.getAdIconView().addView(fbIconMediaView);
            // addView has already given the icon MediaView default layout params. Those params are
            // widened in place to fill the icon slot.
            fbIconMediaView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            fbIconMediaView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }


        // Absent slots add null entries, which are removed before the list is passed on.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(fbIconMediaView);
        clickViews.add(fbMediaView);
        clickViews.add(adView.getTitleView());
        clickViews.add(adView.getDescView());
        clickViews.add(adView.getCallToActionView());
        clickViews.removeAll(Collections.singleton(null));
        // Passes the template as the container, the media and icon views (either may be null) and
        // the remaining click targets.
        ad.registerViewForInteraction(adView, fbMediaView, fbIconMediaView, clickViews);

        // add FB ad option icon
        if (adView.getChildCount() > 0) {
            NativeAdLayout fbICV = new NativeAdLayout(adView.getContext());
            View unifiedView = adView.getChildAt(0);
            adView.removeView(unifiedView);

            fbICV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fbICV.addView(unifiedView);
            AdOptionsView adOptionsView = new AdOptionsView(adView.getContext(), ad, fbICV);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.END;
            // Margins are in pixels, 15 on the left and right, and END gravity pins the options
            // icon to the trailing edge.
            layoutParams2.setMargins(15, 0, 15, 0);
            fbICV.addView(adOptionsView, layoutParams2);
            adView.addView(fbICV);
        }

        // These tags tell the SDK which role each asset view plays. Slots that are missing get no
        // tag.
        if (fbIconMediaView != null) {
            NativeAdBase.NativeComponentTag.tagView(fbIconMediaView,
                    NativeAdBase.NativeComponentTag.AD_ICON);
        }

        if (adView.getTitleView() != null) {
            NativeAdBase.NativeComponentTag.tagView(adView.getTitleView(),
                    NativeAdBase.NativeComponentTag.AD_TITLE);
        }

        if (adView.getDescView() != null) {
            NativeAdBase.NativeComponentTag.tagView(adView.getDescView(),
                    NativeAdBase.NativeComponentTag.AD_BODY);
        }

        if (adView.getCallToActionView() != null) {
            NativeAdBase.NativeComponentTag.tagView(adView.getCallToActionView(),
                    NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
        }

        return true;
    }
}
