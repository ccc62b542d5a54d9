// Stand-in for the TopOn/AnyThink SDK (com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter): a custom network's interstitial adapter.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    public abstract void show(Activity activity);
}
