// Stand-in for Google Mobile Ads (com.google.android.gms.ads.appopen.AppOpenAd): an app-open fill (the orientation overload of load).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFill;

public class AppOpenAd extends StandInFill {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    public final int orientation;

    private AppOpenAd(String adUnitId, AdRequest request, int orientation) {
        super(adUnitId, request);
        this.orientation = orientation;
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        answer(adUnitId, new AppOpenAd(adUnitId, request, orientation), callback);
    }

    /**
     * Unlike the SDK, showing, impression, payment and dismissal all happen at once within this
     * call.
     */
    public void show(Activity activity) { showAndThen(activity, null); }
}
