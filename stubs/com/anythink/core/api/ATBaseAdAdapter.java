// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATBaseAdAdapter): what TopOn calls on a custom network's adapter, which it creates by class name.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    public abstract boolean isAdReady();

    public abstract boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener);

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras);

    public abstract void destory();

    public abstract Map<String, Object> getNetworkInfoMap();

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();
}
