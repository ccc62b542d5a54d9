/*
 * Maps the AdLoader2 calls onto WaterfallLoader's work cycle. load stores the auto-refresh flag
 * and listener, then starts work; stopAutoLoad clears the flag before stopping; pauseLoad only
 * stops and keeps the flag. Ready means working, and each added data source goes to onStatus.
 */
package strategy;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import adloader.AdDataSource;
import adloader.AdLoader2;
import app.cache.AdCache;
import instance.AdInstance;

/**
 * A WATERFALL loader as the managers use it (AdLoader2); each ad format's subclass names its
 * instance type and cache.
 */
public abstract class WaterfallFormatLoader<T extends AdInstance<?>, R extends AdCache<T>> extends adloader.WaterfallLoader<T, R> implements AdLoader2 {

    public WaterfallFormatLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // Set before startWork so that work begun here reads the current flag and listener.
        autoRefresh = autoLoad;
        this.listener = listener;
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        autoRefresh = false;
        stopWork();
    }

    @Override
    public void pauseLoad() {
        stopWork();
    }

    @Override
    public boolean isAutoLoad() {
        return isAutoRefresh();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }

    @Override
    public int getStrategyMode() {
        // Read from inherited state rather than fixed, unlike the MIX loaders.
        return strategyMode;
    }

    @Override
    public boolean isReady() {
        return isWorking();
    }

    @Override
    public void addDataSource(AdDataSource dataSource) {
        onStatus(dataSource);
    }
}
