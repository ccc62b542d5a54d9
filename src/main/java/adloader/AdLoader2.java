package adloader;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

/**
 * A placement's loader as its manager and the TopOn custom adapters use it; one implementation per
 * strategy mode.
 */
public interface AdLoader2 {
    /**
     * Starts loading; with autoLoad the loader keeps its cache filled until stopAutoLoad.
     */
    void load(boolean autoLoad, OptAdLoadListener listener);

    void stopAutoLoad();

    /**
     * Stops the running round and the refresh timer, keeping the auto-load setting.
     */
    void pauseLoad();

    void destroy();

    boolean isLoadComplete();

    boolean isAutoLoad();

    OptAdLoadListener getLoadListener();

    int getStrategyMode();

    /**
     * Whether the loader is running.
     */
    boolean isReady();

    /**
     * The TopOn custom adapter's price sink for this placement.
     */
    void addDataSource(AdDataSource dataSource);

    /**
     * A value handed to every ad the loader loads next (in its load extras).
     */
    void putExtra(String key, Object value);
}
