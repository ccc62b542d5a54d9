package ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import ads.config.AppOpenAdCache;
import callback.AdLoadCallback;
import strategy.MixLiteFormatLoader;
import entry.AdEntry;

public class AdLoaderSecondary extends MixLiteFormatLoader<AdEntry, AppOpenAdCache> {

    /**
     * 启动自动加载。
     * 此方法会设置自动刷新标志和监听器，然后启动加载操作。
     *
     * @param autoRefresh 是否启用自动刷新，如果为true，则表示加载操作将自动进行。
     * @param listener 广告加载监听器，用于处理广告加载的结果。
     */
    @Override
    public void load(boolean autoRefresh, OptAdLoadListener listener) {
        // ready holds the auto-refresh flag. It and the listener are set before startWork, so
        // the load begins with the current values.
        this.ready = autoRefresh;
        //监听器保存
        this.listener = listener;
        //启动自动加载
        startWork(false);
    }

    /**
     * 停止自动加载广告。
     * 将自动刷新标志设置为false，并调用stopWork方法停止加载过程。
     */
    @Override
    public void stopAutoLoad() {
        // 停止自动加载
        ready = false;
        stopWork();
    }

    /**
     * 构造函数
     * @param placeId 关联的广告位ID
     */
    public AdLoaderSecondary(String placeId) {
        super(placeId);
    }

    @Override
    public AdEntry createActualAd(Context context, long instanceId, String spaceId, String key, OptAdInfoInner adInfo, AdLoadCallback adLoadCallback) {
        // spaceId and key are passed to AdEntry in this order, with the loader's current
        // sessionId.
        return new AdEntry(context,instanceId,  spaceId,key,adInfo,this.sessionId, adLoadCallback);
    }


    @Override
    public AppOpenAdCache getAdCache() {
        // Shares the single AppOpenAdCache instance with the other loaders.
        return AppOpenAdCache.getInstance();
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }


    /**
     * 返回该加载器的广告类型。
     */
    @Override
    public int getStrategyMode() {
        // The type is fixed for every instance of this loader, regardless of placeId.
        return STRATEGY_MODE_MIX;
    }

    @Override
    public void putExtra(String key, Object entity) {
        // These overrides only delegate to the base class.
        super.putExtra(key, entity);
    }

    @Override
    public boolean isLoadComplete() {
        return super.isLoadComplete();
    }
}
