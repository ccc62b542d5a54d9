/*
 * Binds the lite mix-strategy base loader to LoadableAd instances and the shared AppOpenCache
 * singleton, with the base class driving the loading. load stores the auto-load flag in the
 * inherited ready field and the listener in listener, then calls startWork(false). getLoadListener
 * returns that listener. stopAutoLoad resets ready to false before calling stopWork.
 */
package app.ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import app.volume.LoadableAd;

import strategy.MixLiteFormatLoader;

import callback.AdLoadCallback;
import cache.AppOpenCache;

public class RewardAdLoader extends MixLiteFormatLoader<LoadableAd, AppOpenCache> {

    public RewardAdLoader(String configId) {
        super(configId);
    }

    @Override
    public LoadableAd createActualAd(Context context, long timeout, String sdkAdId, String configId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Each ad gets the inherited sessionId together with the request's timeout, ids, ad info
        // and callback.
        return new LoadableAd(context, timeout, sdkAdId, configId, adInfo, sessionId, callback);
    }

    @Override
    public AppOpenCache getAdCache() {
        return AppOpenCache.getInstance();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }

    @Override
    public int getStrategyMode() {
        // LiteCacheAdLoader's STRATEGY_MODE_MIX is the MIX_LITE mode.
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
        // The ready field holds the auto-load choice and is set, along with the listener, before
        // startWork(false) runs.
        this.ready = isAutoLoad;
        this.listener = optAdLoadListener;
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        // Cleared before stopWork, so auto-loading is already off by the time work halts.
        ready = false;
        stopWork();
    }
}
