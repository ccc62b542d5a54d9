/*
 * Binds one NativeAd's material into an existing NativeAdView2 so the ad SDK can track it. render
 * fills the title, description, icon, call-to-action, main media and ad-choice slots, and hides
 * each slot whose material is missing. It collects the filled title, description, icon,
 * call-to-action and media views into a click list. It then moves the NativeAdView2 out of its
 * parent into a new ATNativeAdView that was inserted into that same parent. Finally it passes that
 * container and the prepare info to the ad, and returns true only on that path.
 */
package app.ads.topon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.ArrayList;
import java.util.List;

import app.config.FeatureFlags;

import core.AppContextHolder;

import render.AdRenderer;
import render.NativeAdView2;

/**
 * The ad to bind is stored in the inherited ad field by the constructor and read only by render.
 */
public class NativeAdRenderer extends AdRenderer<NativeAd> {
    public NativeAdRenderer(NativeAd nativeAd) {
        ad = nativeAd;
    }

    /**
     * Returns false at once, without touching the view, when the ad or view is null, the ad is
     * native-express, or the ad has no material. Any Throwable thrown while binding is caught and
     * logged, and the method then also returns false.
     */
    public boolean render(NativeAdView2 adView) {
        if(ad == null || adView == null || ad.isNativeExpress() || ad.getAdMaterial() == null) {
            if(FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [原生] 展示失败0");
            }
            return false;
        }
        try {
            // This app-wide context is used only for the main image view; every other created view
            // uses the context of adView.
            Context context = AppContextHolder.getInstance().getContext();
            ATNativeAdView atNativeAdView = new ATNativeAdView(adView.getContext());
            // The wrapper goes in at index 0 of adView's parent only when that parent is a
            // ViewGroup. The same check at the end moves adView into it. Without such a parent,
            // both steps are skipped and render returns false.
            if (adView.getParent() instanceof ViewGroup) {
                RelativeLayout.LayoutParams tempLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tempLP.addRule(RelativeLayout.END_OF);
                ((ViewGroup) adView.getParent()).addView(atNativeAdView, 0, tempLP);
            }

            ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
            IATThirdPartyMaterial material = ad.getAdMaterial();
            // Only views added to this list are handed to the SDK as clickable; the ad-choice view
            // is never added.
            List<View> clickViewList = new ArrayList<View>();

            // Both text slots follow one rule. Non-empty text is set, registered with the prepare
            // info, made clickable and shown. Null or empty text hides the slot with GONE, so it
            // takes no layout space.
            String titleString = material.getTitle();
            if (!TextUtils.isEmpty(titleString)) {
                adView.setTitle(titleString);
                nativePrepareInfo.setTitleView(adView.getTitleView());
                clickViewList.add(adView.getTitleView());
                adView.getTitleView().setVisibility(View.VISIBLE);
            } else {
                adView.getTitleView().setVisibility(View.GONE);
            }

            String descString = material.getDescriptionText();
            if (!TextUtils.isEmpty(descString)) {
                adView.setDesc(descString);
                nativePrepareInfo.setDescView(adView.getDescView());
                clickViewList.add(adView.getDescView());
                adView.getDescView().setVisibility(View.VISIBLE);
            } else {
                adView.getDescView().setVisibility(View.GONE);
            }

            View adIconView = material.getAdIconView();
            String iconUrl = material.getIconImageUrl();
            // The icon container is cleared first, so an icon from an earlier render is not left
            // beside the new one.
            adView.getAdIconView().removeAllViews();
            ATNativeImageView iconImageView = new ATNativeImageView(adView.getContext());
            // The icon view supplied by the SDK is preferred over loading the icon URL. When
            // neither exists, the slot becomes INVISIBLE, keeping its space, unlike the GONE used
            // for empty text.
            if (adIconView != null) {
                adView.getAdIconView().addView(adIconView);
                nativePrepareInfo.setIconView(adIconView);
                clickViewList.add(adIconView);
                adView.getAdIconView().setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(iconUrl)) {
                adView.getAdIconView().addView(iconImageView);
                iconImageView.setImage(iconUrl);
                nativePrepareInfo.setIconView(iconImageView);
                clickViewList.add(iconImageView);
                adView.getAdIconView().setVisibility(View.VISIBLE);
            } else {
                adView.getAdIconView().setVisibility(View.INVISIBLE);
            }

            String callToActionText =  material.getCallToActionText();
            if(!TextUtils.isEmpty(callToActionText)) {
                adView.setcallToActionViewText(callToActionText);
                nativePrepareInfo.setCtaView(adView.getCallToActionView());
                clickViewList.add(adView.getCallToActionView());
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.GONE);
            }

            // A fresh FrameLayout wraps whichever main media is used. It holds the SDK media view
            // centred when one is given, else an image loaded from the main image URL. With
            // neither, it is hidden with GONE.
            FrameLayout mainMediaView = new FrameLayout(adView.getContext());
            View mediaView = material.getAdMediaView(mainMediaView);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainMediaView.removeAllViews();
            if (mediaView != null) {
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise, so the media view is detached from any earlier parent before it is
                // added.
                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                mediaView.setLayoutParams(flp);
                mainMediaView.addView(mediaView, flp);
                // The SDK media view is only made clickable; unlike the URL image below, it is not
                // registered through setMainImageView.
                clickViewList.add(mediaView);

                mainMediaView.setVisibility(View.VISIBLE);

            } else {
                String imageUrl = material.getMainImageUrl();
                if(!TextUtils.isEmpty(imageUrl)) {
                    ATNativeImageView mainImageView = new ATNativeImageView(context);
                    mainImageView.setImage(material.getMainImageUrl());
                    mainImageView.setLayoutParams(flp);

                    mainMediaView.addView(mainImageView, flp);//mainimage
                    nativePrepareInfo.setMainImageView(mainImageView);
                    clickViewList.add(mainImageView);
                    mainMediaView.setVisibility(View.VISIBLE);
                } else {
                    mainMediaView.removeAllViews();
                    mainMediaView.setVisibility(View.GONE);
                }
            }
            // Replaces any earlier content of the media slot, so repeated renders into the same
            // adView do not stack frames.
            adView.getMediaView().removeAllViews();
            adView.getMediaView().addView(mainMediaView);

            ATNativeImageView adChoiceImageView = new ATNativeImageView(adView.getContext());
            String adChoiceUrl = material.getAdChoiceIconUrl();
            Bitmap adchoiceBitMap = material.getAdLogo();
            // The ad-choice URL wins over the logo bitmap, and only the URL path registers the
            // view as the ad logo with the prepare info. The bitmap path merely displays it.
            if (!TextUtils.isEmpty(adChoiceUrl)) {
                adChoiceImageView.setImage(adChoiceUrl);
                nativePrepareInfo.setAdLogoView(adChoiceImageView);
                adChoiceImageView.setVisibility(View.VISIBLE);
            } else if (adchoiceBitMap != null) {
                // Maybe return a bitmap object.
                adChoiceImageView.setImageBitmap(adchoiceBitMap);
                adChoiceImageView.setVisibility(View.VISIBLE);
            } else {
                adChoiceImageView.setImageBitmap(null);
                adChoiceImageView.setVisibility(View.GONE);
            }
            // The ad-choice view is attached only when adView provides a container for it;
            // otherwise it is built but never shown.
            if (adView.getAdChoicesView() != null) {
                adView.getAdChoicesView().removeAllViews();
                adView.getAdChoicesView().addView(adChoiceImageView);
            }

           // The click list must be complete before prepare reads the prepare info at the end.
           nativePrepareInfo.setClickViewList(clickViewList);

            // adView must leave its parent before it can join the wrapper. renderAdContainer runs
            // before prepare, which receives the same wrapper together with the collected views.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                atNativeAdView.addView(adView);
                ad.renderAdContainer(atNativeAdView, adView);
                ad.prepare(atNativeAdView, nativePrepareInfo);
                return true;
            }
        } catch (Throwable e) {
            if(FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [原生] 展示失败1" + e.getMessage());
            }
        }
        // Reached after a caught Throwable or when adView has no ViewGroup parent at the end.
        if(FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [原生] 展示失败2");
        }
        return false;
    }
}
