package strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import actualad.ActualAdWrapper;
import adloader.AdDataSource;
import adloader.AdLoader2;
import ads.placement.ActualAdCache;
import callback.AdLoadCallback;

/**
 * The interstitial WATERFALL loader: fills ActualAdCache.
 */
public class WaterfallLoader extends adloader.WaterfallLoader<ActualAdWrapper, ActualAdCache> implements AdLoader2 {

    public WaterfallLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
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

    @Override
    public ActualAdWrapper createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback) {
        return new ActualAdWrapper(context, requestTime, extraKey, placementId, adInfo, instanceId, callback);
    }

    @Override
    public ActualAdCache getCacheManager() {
        return ActualAdCache.getInstance();
    }
}
