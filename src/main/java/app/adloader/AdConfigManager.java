/*
 * Keeps the process-wide ad configuration and refreshes it from the server. getPlacementRule and
 * requestConfig first load the cached response or, failing that, a bundled asset. They then start
 * a network fetch when the config key has changed or the last update is over three hours old. Both
 * fetch methods share the loading flag, so one request is in flight at a time. A usable response
 * replaces adConfig, is cached, clears stale ads and initializes ad network platforms, and queued
 * LoadListeners are then drained with success or failure.
 */
package app.adloader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.helper.OptLoaderHelper;
import com.jalvator.ads.optBean.net.AdConfigReq;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;
import com.jalvator.ads.optUtils.AdIdUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import api.NetworkClientProvider;

import cache.AdConfigCache;
import cache.InstallTimeStore;

import util.CommonUtil;
import common.RandomUtil;

import settings.AdConfigHolder;

import core.AppContextHolder;

import app.config.FeatureFlags;

import app.ads.factory.AdPlatformFactory;
import app.ads.factory.HandlerUtils;

import ad.loader.AdLoadHelper;

import net.RequestError;
import net.RequestExecutor;
import net.ResponseCallback;

import base.AdPlatform;
import init.InitCallback;
import init.InitError;

import stats.AdStatsReporter;

import ads.lifecycle.ForegroundTracker;

import tools.JsonMapperProvider;
import tools.NetworkTypeUtil;

public class AdConfigManager {
    public String localConfigPath;
    /**
     * Each refresh assigns a new holder rather than editing the old one; volatile so readers on
     * other threads see the latest holder.
     */
    public volatile AdConfigHolder adConfig = null;
    public static volatile AdConfigManager instance = null;
    public List<Long> timestamps = new ArrayList<>();
    /**
     * Set by whichever fetch method wins compareAndSet and cleared when its response or failure
     * arrives; while it is set, further fetch calls do nothing.
     */
    public volatile AtomicBoolean loading = new AtomicBoolean(false);
    public volatile boolean ready = false;
    /**
     * Listeners wait here until requestConfig or one of the fetch methods drains them. requestConfig
     * locks on this queue.
     */
    public final ConcurrentLinkedQueue<LoadListener> pendingListeners = new ConcurrentLinkedQueue<>();

    /**
     * onSuccess2 is sent when a config holder exists, possibly an older cached one; onFailure when
     * none exists or a forced fetch fails.
     */
    public interface LoadListener {
        void onSuccess2();

        void onFailure();
    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully constructed
     * manager.
     */
    public static AdConfigManager getInstance() {

        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public AdConfigHolder getConfig() {
        return this.adConfig;
    }


    public void setLocalConfigPath(String path) {
        this.localConfigPath = path;
    }


    /**
     * Builds the targeting dimensions sent with every config fetch from the settings in
     * AdConfigManager2 plus device state. Null custom dimensions and tags become an empty map and
     * list, so the request always carries both fields.
     */
    public final AdConfigReq buildConfigRequest() {
        AdConfigReq config = new AdConfigReq();
        AdConfigReq.Dimensions dimensions = new AdConfigReq.Dimensions();
        config.setDimensions(dimensions);
        Map<String, String> customDimensions = AdConfigManager2.getInstance().getConfig().getCustomDimensions();
        if (customDimensions == null) {
            dimensions.setCustoms(new HashMap<String, String>(0));
        } else {
            dimensions.setCustoms(customDimensions);
        }
        List<String> tags = AdConfigManager2.getInstance().getConfig().getTags();
        if (tags == null) {
            config.setTags(Collections.<String>emptyList());
        } else {
            config.setTags(tags);
        }
        dimensions.setNetwork(NetworkTypeUtil.getNetworkType(AppContextHolder.getInstance().getContext()));
        if (InstallTimeStore.getInstallTime() > 0) {
            // Whole days since install, truncated: installed 36 hours ago gives 129600000 /
            // 86400000 = 1. When the stored install time is zero or negative, the field is left
            // unset.
            dimensions.setInstallInterval((int) ((System.currentTimeMillis() - InstallTimeStore.getInstallTime()) / 86400000L));
        }
        dimensions.setLmt(AdIdUtil.getLmt());
        dimensions.setChannel(AdConfigManager2.getInstance().getConfig().getChannel());
        dimensions.setSubChannel(AdConfigManager2.getInstance().getConfig().getSubChannel());
        dimensions.setBusinessLevel(AdConfigManager2.getInstance().getConfig().getBusinessLevel());
        dimensions.setBusinessConsumeAmount(AdConfigManager2.getInstance().getConfig().getBusinessConsumeAmount());
        return config;
    }

    @Nullable
    public AdnData getAdnData(int id) {
        if (adConfig != null) {
            return adConfig.getAdnDataMap().get(id);
        }
        return null;
    }


    /**
     * Makes sure a config holder exists, schedules a refresh when it is stale, and returns the
     * rule for the placement under the current network type. The refresh never delays the return;
     * the rule comes from whichever holder is current at that moment.
     */
    public AdPlacementData.AdPlacementRule getPlacementRule(Context context, String placement) {
        if (adConfig == null) {
            // load cache config
            loadCachedConfig(context);
        }
        if (adConfig==null){
            // The fetch completes in a callback, so adConfig can still be null below, and the
            // method then returns null.
            fetchRemoteConfig(null);
        }
        if (adConfig != null) {
            if (shouldRefreshConfig(context)) {
                // With hourly control on and the app in the background at the top of the hour, the
                // fetch is posted with a random delay instead of starting now.
                if (AdConfigManager2.getInstance().getConfig().isLoadHourlyControl() && ForegroundTracker.getTracker().isInBackground() && HandlerUtils.isTopOfHour()) {
                    //只有整点做这个处理
                    Random random = new Random();
                    // nextInt(39) yields 0 to 38; a draw of 10 gives 12 * 60 * 1000 = 720000 ms.
                    // The largest value, 2400000, fits in int before widening to long.
                    long delayTime = (random.nextInt(39) + 2) * 60 * 1000; // 2到40分钟
                    if (CommonUtil.isTestMode()){
                        delayTime=20000;//测试模式，20秒
                    }
                    if (FeatureFlags.enabled)
                        AdLog.d("framework", "后台整点初始化控制，开始，delayTime: "+delayTime);
                    // The delayed task goes through fetchRemoteConfig, so if another fetch is in
                    // flight when it runs, it does nothing.
                    HandlerUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (FeatureFlags.enabled)
                                AdLog.d("framework", "后台整点初始化控制，结束");
                            fetchRemoteConfig(null);
                        }
                    }, delayTime);
                } else {
                    fetchRemoteConfig(null);
                }
            }
            return adConfig.getPlacementRule(placement, NetworkTypeUtil.getNetworkType(context));
        }
        return null;
    }

    @Nullable
    public GlobalConfig getGlobalConfig() {
        if (adConfig != null) {
            return adConfig.getGlobalConfig();
        }
        return null;
    }

    /**
     * The listener is queued before anything else, so whichever path drains the queue also reaches
     * it. If a fetch is already in flight, this call starts nothing. The listener then stays
     * queued until that fetch finishes and drains the queue.
     */
    public void requestConfig(Context context, String placement, LoadListener listener) {
        // The queue's lock serializes requestConfig callers around the cache load and the drain
        // below; the fetch callbacks poll the queue without this lock.
        synchronized (pendingListeners) {
            if (listener != null) {
                pendingListeners.add(listener);
            }
            if (adConfig == null) {
                loadCachedConfig(context);
            }
            if (adConfig != null) {
                if (shouldRefreshConfig(context)) {
                    if (AdConfigManager2.getInstance().getConfig().isLoadHourlyControl() && ForegroundTracker.getTracker().isInBackground() && HandlerUtils.isTopOfHour()) {
                        //只有整点做这个处理
                        Random random = new Random();
                        long delayTime = (random.nextInt(39) + 2) * 60 * 1000; // 2到40分钟
                        if (CommonUtil.isTestMode())
                            delayTime = 20000;//测试模式，20秒
                        if (FeatureFlags.enabled)
                            AdLog.d("framework", "后台整点初始化控制，开始，delayTime: " + delayTime);
                        HandlerUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (FeatureFlags.enabled)
                                    AdLog.d("framework", "后台整点初始化控制，结束");
                                fetchRemoteConfig(null);
                            }
                        }, delayTime);
                    } else {
                        fetchRemoteConfig(null);
                    }
                }
                // With a holder present, every queued listener, including ones left by earlier
                // calls, gets onSuccess2 now, even while a refresh started above is pending. They
                // are removed from the queue, so they are not told again when that refresh ends.
                LoadListener l = null;
                while ((l = pendingListeners.poll()) != null) {
                    l.onSuccess2();
                }
                return;
            }

            // Reached only when neither the cache nor the asset gave a config; force makes the
            // fetch drain the listeners with its outcome.
            fetchConfigAndNotify(placement, true);
        }
    }


    /**
     * 读取本地配置
     *
     * @param context Context
     */
    public final void loadLocalConfig(Context context) {

        // Without an asset path there is no bundled fallback and adConfig keeps its current value.
        if (TextUtils.isEmpty(localConfigPath)) {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "无本地配置");
            return;
        }
        InputStreamReader ism = null;

        // A missing asset or JSON that Gson cannot parse is only logged and leaves adConfig
        // unchanged; the finally block closes the reader when one was created.
        try {
            InputStream inputStream = context.getAssets().open(localConfigPath);
            ism = new InputStreamReader(inputStream);
            Gson jsonMapper = JsonMapperProvider.get();
            AdConfigRsp rsp = jsonMapper.fromJson(ism, AdConfigRsp.class);

            // True is passed only for this bundled source; cached and fetched responses pass
            // false.
            adConfig = new AdConfigHolder(rsp, true);
            if (FeatureFlags.enabled)
                AdLog.d("framework", "读取本地配置成功");
        } catch (Exception e) {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "读取本地配置失败");
        } finally {
            CommonUtil.closeQuietly(ism);
        }
    }

    /**
     * 读取缓存配置
     *
     * @param context
     */
    public final void loadCachedConfig(Context context) {
        AdConfigRsp rsp = AdConfigCache.getConfig();
        if (FeatureFlags.enabled)
            AdLog.d("framework", "读取缓存配置");
        // A cached response without config data counts as absent, so the bundled asset is tried
        // instead.
        if (rsp == null || rsp.getAdConfigData() == null) {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "无缓存配置");
            loadLocalConfig(context);
        } else {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "读取缓存配置成功");
            adConfig = new AdConfigHolder(rsp, false);
        }
    }


    /**
     * Success is judged by whether any holder exists, not by the fetch that just ended: a failed
     * request with a cached config still yields onSuccess2.
     */
    private void notifyPendingListeners() {
        LoadListener l;
        while ((l = pendingListeners.poll()) != null) {
            if (adConfig != null) {
                l.onSuccess2();
            } else {
                l.onFailure();
            }
        }
    }

    /**
     * Refreshes the config from the server. The callback runs after either result, and queued
     * listeners are then notified.
     */
    public void fetchRemoteConfig(final Runnable callback) {
        // Only one fetch, from either fetch method, can pass this check at a time; a call that
        // loses returns at once and its callback is never run.
        if (loading.compareAndSet(false, true)) {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "开始加载远程配置");
            RequestExecutor.execute(NetworkClientProvider.getInstance().getApi().fetchAdConfig(buildConfigRequest()), null, new ResponseCallback<AdConfigRsp>() {
                @Override
                public void onSuccess(AdConfigRsp data) {
                    if (data != null && data.getCode() == 10004) {
                        if (FeatureFlags.enabled)
                            AdLog.d("framework", "加载远程配置10004");
                        // 不刷新，以前的配置还是有效的
                        long time = 10800000L - RandomUtil.randomBetween(60000, 300000);
                        AdConfigCache.setLastUpdateTime(System.currentTimeMillis() - time);
                    } else if (data != null && data.isSuccess() && data.getAdConfigData() != null && (data.getAdConfigData().getPlacements() != null && !data.getAdConfigData().getPlacements().isEmpty())) {
                        if (FeatureFlags.enabled)
                            AdLog.d("framework", "加载远程配置成功");
                        // 成功才更新，不成功则沿用上次配置
                        adConfig = new AdConfigHolder(data, false);

                        AdConfigCache.saveConfig(data);
                        AdConfigCache.setLastUpdateTime(System.currentTimeMillis());

                        Context ctx = AppContextHolder.getInstance().getContext();

                        // adConfig is assigned before this call, so clearStaleAdCache and later readers
                        // see the new holder.
                        AdLoadHelper.clearStaleAdCache(ctx, AdConfigManager.this.adConfig);

                        AdConfigCache.setConfigKey(CommonUtil.getConfigKey(ctx));

                        // 成功初始化才上报
                        AdStatsReporter.reportConfigLoaded();
                        // 自动缓存广告
                        OptLoaderHelper.resetAllAutoLoader();

                        // Platforms are created here unless AdConfigManager2 reports network
                        // initialization as deferred.
                        if (!AdConfigManager2.getInstance().isAdnInitDeferred()) {
                            initAdnPlatforms();
                        }

                    }

                    // The callback runs before loading is cleared, so a fetch it starts is
                    // ignored. Listeners are notified afterwards, so a fetch they start can
                    // proceed.
                    if (callback != null) callback.run();
                    AdConfigManager.this.loading.set(false);
                    notifyPendingListeners();
                }

                @Override
                public void onFailure(RequestError error) {
                    if (FeatureFlags.enabled)
                        AdLog.d("framework", "加载远程配置失败：" + error.toString());
                    if (callback != null) callback.run();
                    AdConfigManager.this.loading.set(false);
                    notifyPendingListeners();
                }
            });
        }
    }


    /**
     * Same request and success handling as fetchRemoteConfig, but without a caller callback. With
     * force false the queue is not touched, and listeners stay queued for a later drain.
     */
    public void fetchConfigAndNotify(String placement, boolean force) {
        if (loading.compareAndSet(false, true)) {
            if (FeatureFlags.enabled)
                AdLog.d("framework", "开始加载远程配置");
            RequestExecutor.execute(NetworkClientProvider.getInstance().getApi().fetchAdConfig(buildConfigRequest()), null, new ResponseCallback<AdConfigRsp>() {
                @Override
                public void onSuccess(AdConfigRsp data) {
                    if (data != null && data.getCode() == 10004) {
                        if (FeatureFlags.enabled)
                            AdLog.d("framework", "加载远程配置10004");
                        // 不刷新，以前的配置还是有效的
                        long time = 10800000L - RandomUtil.randomBetween(60000, 300000);
                        AdConfigCache.setLastUpdateTime(System.currentTimeMillis() - time);
                    } else if (data != null && data.isSuccess() && data.getAdConfigData() != null && (data.getAdConfigData().getPlacements() != null && !data.getAdConfigData().getPlacements().isEmpty())) {
                        if (FeatureFlags.enabled)
                            AdLog.d("framework", "加载远程配置成功");
                        // 成功才更新，不成功则沿用上次配置
                        adConfig = new AdConfigHolder(data, false);

                        AdConfigCache.saveConfig(data);
                        AdConfigCache.setLastUpdateTime(System.currentTimeMillis());

                        Context ctx = AppContextHolder.getInstance().getContext();

                        AdLoadHelper.clearStaleAdCache(ctx, AdConfigManager.this.adConfig);

                        AdConfigCache.setConfigKey(CommonUtil.getConfigKey(ctx));

                        // 成功初始化才上报
                        AdStatsReporter.reportConfigLoaded();
                        // 自动缓存广告
                        OptLoaderHelper.resetAllAutoLoader();

                        if (!AdConfigManager2.getInstance().isAdnInitDeferred()) {
                            initAdnPlatforms();
                        }

                    }

                    // Here listeners are drained before loading is cleared, the reverse of
                    // fetchRemoteConfig, so a fetch a listener starts from its callback is
                    // ignored.
                    if (force) {
                        notifyPendingListeners();
                    }
                    AdConfigManager.this.loading.set(false);
                }

                @Override
                public void onFailure(RequestError error) {
                    if (FeatureFlags.enabled)
                        AdLog.d("framework", "加载远程配置失败：" + error.toString());
                    // Every queued listener gets onFailure, whether or not a holder exists.
                    if (force) {
                        LoadListener l = null;
                        while ((l = pendingListeners.poll()) != null) {
                            l.onFailure();
                        }
                    }
                    AdConfigManager.this.loading.set(false);
                }
            });
        }
    }


    /**
     * True when the config key computed now differs from the one stored on the last successful
     * fetch, or when the last update is over 10800000 ms old. An update four hours ago gives
     * 14400000 > 10800000, so a refresh is due.
     */
    public final boolean shouldRefreshConfig(Context context) {

        String md5 = CommonUtil.getConfigKey(context);
        boolean dataChanged = !AdConfigCache.getConfigKey().equals(md5);
        long lastTime = AdConfigCache.getLastUpdateTime();
        boolean timeOver = System.currentTimeMillis() - lastTime > 10800000L; // 超过3 小时重新获取一次
        return dataChanged || timeOver;

    }


    /**
     * Creates, registers and starts a platform for each configured network that has a switch
     * entry, then narrows the set in test mode.
     */
    public final void initAdnPlatforms() {
        if (adConfig == null) {
            return;
        }

        HashMap<Integer, AdnData> adnData = adConfig.getAdnDataMap();
        HashMap<Integer, Boolean> adnSwitches = adConfig.getAdnSwitches();

        if (adnData == null || adnSwitches == null) {
            return;
        }

        Iterator<Map.Entry<Integer, AdnData>> iterator = adnData.entrySet().iterator();

        Map.Entry<Integer, AdnData> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            Integer id = entry.getKey();

            if (!adnSwitches.containsKey(id)) {
                // 只加载配置了开关的数据
                continue;
            }

            AdnData data = entry.getValue();
            if (data == null) {
                continue;
            }

            String sdkKey = data.getSdkKey();
            // Networks already registered are left as they are, so a repeated call only adds newly
            // configured ones; ids the factory cannot build are skipped.
            AdPlatform platform = AdPlatformManager.getInstance().getPlatform(id);
            if (platform == null) {
                platform = AdPlatformFactory.createPlatformById(id, sdkKey);
                if (platform != null) {
                    AdPlatformManager.getInstance().addPlatform(platform);
                    // The platform is registered before init, so addPlatform has already
                    // initialized its adapter. A failed init is only logged, and the platform
                    // stays registered.
                    platform.init(new InitCallback() {
                        @Override
                        public void onInitSuccess(int platformId) {
                        }

                        @Override
                        public void onInitFailure(int platformId, @NonNull InitError error) {
                            if (FeatureFlags.enabled)
                                AdLog.d("framework", "平台初始化失败：" + platformId + " " + error.message());
                        }
                    });
                }
                continue;
            }
        }

        // A non-empty test list turns on verbose logging and removes every other platform. An
        // empty list leaves all platforms registered, since retainPlatforms returns early on it.
        GlobalConfig gc = AdConfigManager.getInstance().getGlobalConfig();
        if (gc != null && gc.getTestModeAdnId() != null) {
            if (!gc.getTestModeAdnId().isEmpty()) {
                AdLog.setLoggingLevel(AdLog.LOG_LEVEL.verbose);
            }
            AdPlatformManager.getInstance().retainPlatforms((gc.getTestModeAdnId()));
        }
    }
}
