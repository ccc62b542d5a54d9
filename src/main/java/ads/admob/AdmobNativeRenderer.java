/*
 * Binds an AdMob NativeAd to the app's NativeAdView2 template. Headline, body and call-to-action
 * text go into the template's own views. A new SDK NativeAdView is created, the template's views
 * are registered on it as asset views, and fresh MediaView and icon ImageView children are placed
 * in the template's media and icon containers. After setNativeAd, the template's first child is
 * moved inside the NativeAdView so the registered views sit under it. When the template has no
 * ad-flag view, a small "Ad" label is built, registered as the advertiser view and overlaid on the
 * template.
 */
package ads.admob;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import render.AdRenderer;
import render.NativeAdView2;

public class AdmobNativeRenderer extends AdRenderer<NativeAd> {
    public AdmobNativeRenderer(NativeAd nativeAd) {
        this.ad = nativeAd;
    }

    @Override
    public boolean render(NativeAdView2 adView) {
        // With no ad to bind, returns false before touching the view.
        if (ad == null) return false;
        try {
            String titleStr = ad.getHeadline();
            String descStr = ad.getBody();
            String ctaStr = ad.getCallToAction();

            adView.setTitle(titleStr);
            adView.setDesc(descStr);
            // An empty call-to-action leaves the button's existing text in place.
            if (!TextUtils.isEmpty(ctaStr)) adView.setcallToActionViewText(ctaStr);

            NativeAdView nativeAdView = new NativeAdView(adView.getContext());

            View titleView = adView.getTitleView();
            if (titleView != null) nativeAdView.setHeadlineView(titleView);

            View descView = adView.getDescView();
            if (descView != null) nativeAdView.setBodyView(descView);

            View ctaView = adView.getCallToActionView();
            if (ctaView != null) nativeAdView.setCallToActionView(ctaView);

            RelativeLayout mediaView = adView.getMediaView();
            if (mediaView != null) {
                // Clears earlier contents so that rendering into a reused template does not stack
                // MediaViews.
                mediaView.removeAllViews();
                MediaView mediaA = new MediaView(adView.getContext());
                mediaView.addView(mediaA);
                RelativeLayout.LayoutParams mediaAParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mediaAParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                mediaA.setLayoutParams(mediaAParam);

                nativeAdView.setMediaView(mediaA);
            }

            // 加载icon
            RelativeLayout iconMedia = adView.getAdIconView();

            if (iconMedia != null) {
                iconMedia.removeAllViews();
                ImageView iconA = new ImageView(adView.getContext());
                iconMedia.addView(iconA);

                // getLayoutParams is read after addView because the RelativeLayout parent supplies
                // default params on add, and without the add it would be null. The params object
                // is then widened in place so the icon fills its container.
                ViewGroup.LayoutParams iconAParam = iconA.getLayoutParams();
                iconAParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                iconAParam.height = ViewGroup.LayoutParams.MATCH_PARENT;

                NativeAd.Image iconImg = ad.getIcon();
                // A missing icon or drawable leaves an empty ImageView, which is still registered
                // as the icon view.
                if (iconImg != null && iconImg.getDrawable() != null) {
                    iconA.setImageDrawable(iconImg.getDrawable());
                }
                nativeAdView.setIconView(iconA);
            }

            TextView adimageTxtV = null;
            TextView adFlagView = adView.getAdFlagView();
            if (adFlagView == null) {
                adimageTxtV = new TextView(adView.getContext());
                // The 50x35 size and the margins are raw pixel values, as LayoutParams takes
                // pixels.
                RelativeLayout.LayoutParams adImageTxtVParam = new RelativeLayout
                        .LayoutParams(50, 35);

                adImageTxtVParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                adImageTxtVParam.setMargins(15, 0, 15, 0);

                adimageTxtV.setLayoutParams(adImageTxtVParam);
                adimageTxtV.setBackgroundColor(Color.argb(255, 234, 234, 234));
                adimageTxtV.setGravity(Gravity.CENTER);
                adimageTxtV.setText("Ad");
                adimageTxtV.setTextSize(10);
                adimageTxtV.setTextColor(Color.argb(255, 45, 174, 201));

                nativeAdView.setAdvertiserView(adimageTxtV);
            } else {
                nativeAdView.setAdvertiserView(adFlagView);
            }

            // Called after every asset view is registered, so the binding sees the full set.
            nativeAdView.setNativeAd(ad);

            View adChoicesView = nativeAdView.getAdChoicesView();
            if (adChoicesView != null) {
                adChoicesView.bringToFront();
            }

            // Only the first child is wrapped: it is detached, re-added inside nativeAdView, and
            // nativeAdView takes its place in adView. If adView has no children, nativeAdView is
            // never attached.
            if (adView.getChildCount() > 0) {
                View childView = adView.getChildAt(0);
                adView.removeView(childView);

                nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nativeAdView.addView(childView);
                adView.addView(nativeAdView);
            }
            if (adimageTxtV != null) {
                // addView throws if the view already has a parent, so the label is detached first.
                if (adimageTxtV.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) adimageTxtV.getParent();
                    parent.removeView(adimageTxtV);
                }

                // The label goes straight into adView, outside the wrapped child, and is raised
                // above it.
                adView.addView(adimageTxtV);
                adimageTxtV.bringToFront();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
