/*
 * Binds a Bigo NativeAd into a NativeAdView2 template. It fills the title, description and
 * call-to-action text, and inserts SDK icon, media and options views into the template's
 * containers. It adds an "Ad" label when the template has none. Finally it moves the template's
 * first child into a new SDK NativeAdView and registers that view with the ad for interaction.
 * Order matters: the child must be detached from the layout before it is added to the
 * NativeAdView. Any throwable during binding makes render return false.
 */
package ad.platform;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import render.AdRenderer;
import render.NativeAdView2;

import sg.bigo.ads.api.AdIconView;
import sg.bigo.ads.api.AdOptionsView;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdView;

public class NativeAdBinder extends AdRenderer<NativeAd> {

    public NativeAdBinder(NativeAd nativeAd) {
        // Stores the ad in the ad field inherited from AdRenderer, which render reads.
        this.ad = nativeAd;
    }

    /**
     * Needs an ad, a layout and at least one child; child 0 is the template root that gets wrapped
     * and receives the options view and label.
     */
    @Override
    public boolean render(NativeAdView2 adViewLayout) {
        if (ad == null || adViewLayout == null) {
            return false;
        }

        View childView = null;
        if (adViewLayout.getChildCount() > 0) {
            childView = adViewLayout.getChildAt(0);
        }

        if (childView == null) {
            return false;
        }

        try {
            String title = ad.getTitle();
            String desc = ad.getDescription();
            String shortBtnText = ad.getCallToAction();

            adViewLayout.setTitle(title);
            adViewLayout.setDesc(desc);
            // The call-to-action text is replaced only when non-empty, so the template's own text
            // stays otherwise; title and description are set unconditionally.
            if (!TextUtils.isEmpty(shortBtnText)) {
                adViewLayout.setcallToActionViewText(shortBtnText);
            }

            // This value is replaced before use when the NativeAdView's layout parameters are set
            // below.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            NativeAdView nativeAdView = new NativeAdView(adViewLayout.getContext());
            // Every created or template view gets a fixed integer tag here; this file never reads
            // the tags back.
            nativeAdView.setTag(11);
            // Bind the image view to the NativeAd's icon view element.
            AdIconView iconView = new AdIconView(adViewLayout.getContext());
            iconView.setLayoutParams(layoutIconParams);
            iconView.setTag(1);
            // The icon wraps its content inside the template's icon container.
            adViewLayout.getAdIconView().addView(iconView);

            MediaView mediaView = new MediaView(adViewLayout.getContext());
            // The media view fills the width of its container and is centred in it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mediaView.setLayoutParams(lp);
            mediaView.setTag(5);

            adViewLayout.getMediaView().addView(mediaView);

            // Set up the AdChoicesView, and then set its position and display status
            AdOptionsView adOptionsView = new AdOptionsView(adViewLayout.getContext());
            adOptionsView.setBackgroundColor(Color.argb(255, 234, 234, 234));
            int width = 8;
            int height = 8;
            // Converts 8 dp to pixels with the system display metrics and truncates, for example
            // 16 px at density 2.0.
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, Resources.getSystem().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, Resources.getSystem().getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParamsadOptionsView = new RelativeLayout.LayoutParams(width, height);
            layoutParamsadOptionsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsadOptionsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // These margins are raw pixels and are not converted from dp.
            layoutParamsadOptionsView.setMargins(15, 0, 15, 0);
            adOptionsView.bringToFront();
            adOptionsView.setTag(8);

            // The options view is added only when the child is a ViewGroup, but it is registered
            // with the ad below in either case.
            if (childView instanceof ViewGroup) {
                ((ViewGroup) childView).addView(adOptionsView, layoutParamsadOptionsView);
            }
            // Set up the Ad tag（sponsored），and then set its position and display status
            if (adViewLayout.getAdFlagView() == null) {
                // The label is created only when the template lacks a flag view; its size is 50 by
                // 35 pixels with 10 sp text.
                TextView adTextView = new TextView(adViewLayout.getContext());
                lp = new RelativeLayout.LayoutParams(50, 35);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.setMargins(15, 0, 15, 0);
                adTextView.setLayoutParams(lp);
                adTextView.setBackgroundColor(Color.argb(255, 234, 234, 234));
                adTextView.setGravity(Gravity.CENTER); // Center the text within the TextView.
                adTextView.setText("Ad");
                adTextView.setTextSize(10); // Set the text size to 10sp.
                adTextView.setTextColor(Color.argb(255, 45, 174, 201));
                adTextView.bringToFront();
                adTextView.setTag(8);

                if (childView instanceof ViewGroup) {
                    ((ViewGroup) childView).addView(adTextView);
                }
            }

            // Tag the title view for the NativeAd's title text.
            View titleView = adViewLayout.getTitleView();
            // The template must provide title, description and call-to-action views; a null one
            // throws here, and the catch turns that into a false result.
            titleView.setTag(2);
            // Tag the description view for the NativeAd's description text.
            View descView = adViewLayout.getDescView();
            descView.setTag(6);
            // Tag the shortButton view for the NativeAd's short button text.
            View shortBtnView = adViewLayout.getCallToActionView();
            shortBtnView.setTag(7);

            // These three views are passed to the SDK as the clickable views.
            View[] ctaViews = {titleView, descView, shortBtnView};

            // Bind the view.
            adViewLayout.removeView(childView);
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeAdView.setLayoutParams(layoutParams);
            // childView was removed from adViewLayout just above; adding a view that still has a
            // parent throws IllegalStateException.
            nativeAdView.addView(childView);
            adViewLayout.addView(nativeAdView);
            // Registers the wrapper with the media, icon and options views and the clickable list,
            // linking the ad's interaction handling to this layout.
            ad.registerViewForInteraction(nativeAdView, mediaView, iconView, adOptionsView, Arrays.asList(ctaViews));
        } catch (Throwable e) {
            // Views added before the failure stay in the layout; only the stack trace is logged.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
