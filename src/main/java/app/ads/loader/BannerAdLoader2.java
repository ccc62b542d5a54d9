/*
 * Supplies the mix-strategy base loader with LoadableAd instances and the process-wide
 * AppOpenCache singleton, and leaves the loading itself to that base. Callers invoke load, which
 * stores the auto-load flag and listener and then starts work. The stored listener is the one
 * getLoadListener hands back. stopAutoLoad clears the flag before stopping work.
 */
package app.ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import app.volume.LoadableAd;

import strategy.MixFormatLoader;

import callback.AdLoadCallback;
import cache.AppOpenCache;

public class BannerAdLoader2 extends MixFormatLoader<LoadableAd, AppOpenCache> {



    public BannerAdLoader2(String configId) {
        super(configId);
    }

    @Override
    public LoadableAd createCachedAd(Context context, long timeout, String sdkAdId, String configId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Each ad is built from the request's timeout, ids, ad info and callback plus the
        // inherited sessionId.
        return new LoadableAd(context, timeout, sdkAdId, configId, adInfo, sessionId, callback);
    }

    @Override
    public AppOpenCache getCacheStore() {
        return AppOpenCache.getInstance();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return loadListener;
    }

    @Override
    public int getStrategyMode() {
        return STRATEGY_MODE_MIX;
    }


    @Override
    public void putExtra(String key, Object value) {
        super.putExtra(key, value);
    }

    @Override
    public boolean isLoadComplete() {
        return super.isLoadComplete();
    }

    @Override
    public void load(boolean isAutoLoad, OptAdLoadListener optAdLoadListener) {
        this.autoMode = isAutoLoad;
        // Flag and listener are assigned before startWork(false), so both are already set when
        // work begins.
        this.loadListener = optAdLoadListener;
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        // Auto-loading is switched off first, then stopWork halts the current work.
        autoMode = false;
        stopWork();
    }
}
