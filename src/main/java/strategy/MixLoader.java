package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import actualad.ActualAdWrapper;
import adloader.AdDataSource;
import adloader.AdLoader2;
import adloader.CachedAdLoader;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;

/**
 * The interstitial MIX loader: fills ActualAdCache.
 */
public class MixLoader extends CachedAdLoader<ActualAdWrapper, ActualAdCache> implements AdLoader2 {

    public MixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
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

    @Override
    public ActualAdWrapper createCachedAd(Context context, long requestTimeout, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback) {
        return new ActualAdWrapper(context, requestTimeout, extraId, placement, adInfo, sessionId, callback);
    }

    @Override
    public ActualAdCache getCacheStore() {
        return ActualAdCache.getInstance();
    }
}
