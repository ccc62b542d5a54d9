// Stand-in for the TopOn/AnyThink SDK (com.anythink.splashad.api.ATSplashAd): show puts the splash in the container, then it is dismissed.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATSplashAd extends StandInAd {
    private final Context context;
    private final ATSplashExListener listener;

    /**
     * fetchAdTimeout and defaultAdSourceConfig are ignored, so onAdLoadTimeout never fires; the
     * real SDK uses the timeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        super(placementId);
        this.context = context;
        this.listener = listener;
    }

    public void loadAd() { startLoad(); }

    public void show(Activity activity, ViewGroup container) {
        if (container == null || !isAdReady()) return;
        ATAdInfo shown = take();
        View splash = new View(context);
        container.addView(splash);
        listener.onAdShow(shown);
        container.removeView(splash);
        listener.onAdDismiss(shown, new ATSplashAdExtraInfo());
    }

    @Override
    protected void onFilled() { listener.onAdLoaded(false); }

    @Override
    protected void onFailed(AdError error) { listener.onNoAdError(error); }
}
