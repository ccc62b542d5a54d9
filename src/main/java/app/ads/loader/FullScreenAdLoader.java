/*
 * Adapts the waterfall-strategy base loader to produce LoadableAd instances and to use the shared
 * AppOpenCache singleton as its cache. load records the auto-refresh flag and listener, then calls
 * startWork(false). getLoadListener returns that same listener. The strategy mode reported is
 * whatever the inherited strategyMode field holds, not a fixed constant.
 */
package app.ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import app.volume.LoadableAd;

import strategy.WaterfallFormatLoader;

import callback.AdLoadCallback;
import cache.AppOpenCache;

public class FullScreenAdLoader extends WaterfallFormatLoader<LoadableAd, AppOpenCache> {

    public FullScreenAdLoader(String configId) {
        super(configId);
    }


    @Override
    public LoadableAd createAd(Context context, long timeout, String sdkAdId, String configId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        // Ads carry the inherited instanceId alongside the per-request timeout, ids, ad info and
        // callback.
        return new LoadableAd(context, timeout, sdkAdId, configId, adInfo, instanceId, callback);
    }

    @Override
    public AppOpenCache getCacheManager() {
        return AppOpenCache.getInstance();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }

    @Override
    public int getStrategyMode() {
        // Returns the inherited field, so the reported mode follows the value the base class
        // currently holds.
        return strategyMode;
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
        this.autoRefresh = isAutoLoad;
        this.listener = optAdLoadListener;
        // Both fields are set before startWork(false), so the listener returned by getLoadListener
        // is current when work starts.
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        // Auto-refresh is turned off first, then stopWork halts loading.
        autoRefresh = false;
        stopWork();
    }
}
