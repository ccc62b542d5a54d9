package strategy;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import adloader.AdDataSource;
import adloader.AdLoader2;
import app.cache.AdCache;
import instance.AdInstance;
import qe.LiteCacheAdLoader;

/**
 * A MIX_LITE loader as the managers use it (AdLoader2); each ad format's subclass names its
 * instance type and cache. Its ready flag is the auto-load setting.
 */
public abstract class MixLiteFormatLoader<T extends AdInstance<?>, R extends AdCache<T>> extends LiteCacheAdLoader<T, R> implements AdLoader2 {

    public MixLiteFormatLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        ready = autoLoad;
        this.listener = listener;
        startWork(false);
    }

    @Override
    public void stopAutoLoad() {
        ready = false;
        stopWork();
    }

    @Override
    public void pauseLoad() {
        stopWork();
    }

    @Override
    public boolean isAutoLoad() {
        return isReady();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }

    @Override
    public int getStrategyMode() {
        return STRATEGY_MODE_MIX;
    }

    @Override
    public void addDataSource(AdDataSource dataSource) {
        setConfig(dataSource);
    }
}
