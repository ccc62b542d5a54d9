// Stand-in for the Bigo Ads SDK's banner (sg.bigo.ads.api.BannerAd): its view reports the impression once attached.
package sg.bigo.ads.api;

import android.view.View;

import core.AppContextHolder;

public class BannerAd extends Ad {
    private View view;

    BannerAd(AdRequest request) { super(request); }

    /**
     * Here the banner view is an empty android View with no ad content, unlike the SDK's banner
     * view, which shows the ad.
     */
    public View adView() {
        if (view == null) {
            view = new View(AppContextHolder.getInstance().getContext());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) listener.onAdImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }
}
