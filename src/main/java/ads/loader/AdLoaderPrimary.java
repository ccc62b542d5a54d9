/*
 * Binds the waterfall loading strategy to app-open ad entries. load stores the auto-refresh flag
 * and the listener in inherited fields and then starts the inherited work loop, while stopAutoLoad
 * clears the flag before stopping it. Entries are built by createAd, and getCacheManager returns
 * the shared AppOpenAdCache instance.
 */
package ads.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

import ads.config.AppOpenAdCache;
import strategy.WaterfallFormatLoader;
import callback.AdLoadCallback;
import entry.AdEntry;

public class AdLoaderPrimary extends WaterfallFormatLoader<AdEntry, AppOpenAdCache> {

    /**
     * 启动自动加载。
     * 此方法会设置自动刷新标志和监听器，然后启动加载操作。
     *
     * @param enable 是否启用自动刷新，如果为true，则表示加载操作将自动进行。
     * @param listener 广告加载监听器，用于处理广告加载的结果。
     */
    @Override
    public void load(boolean enable, OptAdLoadListener listener) {
        // The flag and listener are both set before startWork, so the first pass already runs with
        // the requested refresh mode; getLoadListener later returns this same stored listener.
        autoRefresh = enable;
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
        autoRefresh = false;
        // The flag is cleared before stopWork, so code reading autoRefresh during the stop already
        // sees auto loading as off.
        stopWork();
    }

    @Override
    public AdEntry createAd(Context context, long instanceId, String key, String source, OptAdInfoInner adInfo, AdLoadCallback adLoadCallback) {
        // Each entry takes the loader's instanceId as it is at the moment of creation.
        return new AdEntry(context,instanceId,  key, source,adInfo,this.instanceId, adLoadCallback);
    }


    /**
     * 构造函数。
     * @param placeId 关联的广告位ID
     */
    public AdLoaderPrimary(String placeId) {
        super(placeId);
    }


    @Override
    public AppOpenAdCache getCacheManager() {
        // Each call returns the result of getInstance rather than a per-loader cache.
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
        // Returns the inherited strategyMode field, whereas the mix loaders return a fixed
        // constant.
        return strategyMode;
    }

    @Override
    public void putExtra(String key, Object entity) {
        super.putExtra(key, entity);
    }

    @Override
    public boolean isLoadComplete() {
        return super.isLoadComplete();
    }
}
