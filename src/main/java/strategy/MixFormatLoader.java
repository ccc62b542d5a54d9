/*
 * Maps the AdLoader2 calls onto CachedAdLoader's work cycle. load records the auto-load flag and
 * listener, then starts work; stopAutoLoad clears the flag before stopping; pauseLoad only stops
 * and keeps the flag. Ready means the loader is currently working, and an added data source
 * becomes its TopOn callback.
 */
package strategy;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import adloader.AdDataSource;
import adloader.AdLoader2;
import adloader.CachedAdLoader;
import app.cache.AdCache;
import instance.AdInstance;

/**
 * A MIX loader as the managers use it (AdLoader2); each ad format's subclass names its instance
 * type and cache.
 */
public abstract class MixFormatLoader<T extends AdInstance<?>, R extends AdCache<T>> extends CachedAdLoader<T, R> implements AdLoader2 {

    public MixFormatLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // Both fields are set before startWork so that work begun here can read the current mode
        // and listener.
        this.autoMode = autoLoad;
        this.loadListener = listener;
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        autoMode = false;
        stopWork();
    }

    @Override
    public void pauseLoad() {
        stopWork();
    }

    @Override
    public boolean isAutoLoad() {
        return isAutoMode();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return loadListener;
    }

    @Override
    public int getStrategyMode() {
        // Fixed to MIX, whereas the waterfall loaders return a stored mode.
        return STRATEGY_MODE_MIX;
    }

    @Override
    public boolean isReady() {
        return isWorking();
    }

    @Override
    public void addDataSource(AdDataSource dataSource) {
        setTopOnCallback(dataSource);
    }
}
