package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import actualad.ActualAdWrapper;
import adloader.AdDataSource;
import adloader.AdLoader2;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;
import qe.LiteCacheAdLoader;

/**
 * The interstitial MIX_LITE loader: fills ActualAdCache. Its ready flag is the auto-load setting.
 */
public class MixLiteLoader extends LiteCacheAdLoader<ActualAdWrapper, ActualAdCache> implements AdLoader2 {

    public MixLiteLoader(String placementId) {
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

    @Override
    public ActualAdWrapper createActualAd(Context context, long extraLong, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback) {
        return new ActualAdWrapper(context, extraLong, extraTag, placementId, info, sessionId, callback);
    }

    @Override
    public ActualAdCache getAdCache() {
        return ActualAdCache.getInstance();
    }
}
