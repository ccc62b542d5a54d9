/*
 * Wraps one ad request, identified by ad type, platform id and ad id, and drives its lifecycle
 * while subclasses do the platform-specific work in doLoad and destroy. load resets the timers,
 * marks the ad pending and calls doLoad. If the ad is still pending afterwards, load reports and
 * caches the request once and arms a 20-second load timeout. Platform code then reports back
 * through the load, show, click, close, reward, render and refresh methods. Each of these updates
 * shared state (loadState, nanosecond timestamps and the outward OptAdInfo), sends statistics
 * through AdStatsReporter and the strategy-specific loader, and forwards the event to the internal
 * AdCallback and the external OptAdShowListener. eCPM arrives from pingbacks, bid prices and
 * cached estimates, is optionally scaled by cpmValueWeights, and is published through info and the
 * callback.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptAdPlatform;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.loader.AdLoadHelper;
import ad.loader.CloudSmithAdLoader;

import bid.BidInfo;

import app.config.FeatureFlags;

import state.AdLoadState;

import ecpm.EcpmStore;

import callback.AdCallback;

import model.AdInfo;

import stats.AdStatsReporter;

import storage.AdSwitchGate;

import ads.lifecycle.TaskScheduler;

import revenue.RevenueReporter;

/**
 * 真实广告对象的对外封装
 */
public abstract class ActualAd implements IRenderView {
    public String adId; // 请求的广告位id
    public int platformId; // 平台id
    public int adType; // 广告类型
    public String positionId; // 广告资源位id
    /**
     * Per-instance configuration, normally set by setPlacementInfo. Most callbacks check it for
     * null, but load, findWrappedInstance and the -1001 branch of onLoadFail read it directly, so
     * it must be set before they run.
     */
    public OptAdInfoInner innerInfo;
    /**
     * External listener; when it is null, each show-side event is only logged and is not
     * delivered.
     */
    public OptAdShowListener showListener;
    /**
     * Internal callback; every dispatch checks it for null first, so a null callback silently
     * drops the events.
     */
    public AdCallback callback;
    /**
     * load moves this from NOT_LOAD to LOAD_PENDING. onLoadFail moves only a pending ad to
     * LOAD_FAILED, while the success dispatchers set LOAD_SUCCESS from any state.
     */
    public AdLoadState loadState = AdLoadState.NOT_LOAD; // 加载状态
    /**
     * Wall-clock time of the last successful load. load resets it to 0, which isRefreshable treats
     * as "never loaded".
     */
    public long lastLoadTimeMillis = 0;
    /**
     * System.nanoTime at load start; load durations are reported in milliseconds as the nanosecond
     * difference divided by 1,000,000.
     */
    public long loadStartNanos = 0L;
    /**
     * Set to now by load and updated again by refreshAd and refreshAdWithInstance.
     */
    public long lastRefreshNanos = 0;
    /**
     * Set to now by load and updated by the render-start methods.
     */
    public long lastBindNanos = 0;
    /**
     * Base time for showDuration; stamped on every successful load or reload.
     */
    public long loadSuccessNanos = 0L;
    /**
     * Milliseconds from load success to show success; dispatchShowFailed reports whatever value is
     * currently held, which is 0 before any show.
     */
    public long showDuration = 0L;
    /**
     * Base time for the close stay time and for clickDuration; stamped on show success.
     */
    public long showStartNanos = 0L;
    public long clickDuration = 0L;
    /**
     * Default interval is 20 × 60 × 1000 = 1,200,000 ms. setRefreshInterval may replace it.
     */
    public long refreshIntervalMillis = 20 * 60 * 1000;
    /**
     * When true, an ad that has loaded counts as refreshable before its interval passes; a
     * successful load clears it.
     */
    public boolean refreshRequested = false;
    /**
     * Measured in timeUnit, so the load fails on timeout after 20 seconds.
     */
    public final long loadTimeout = 20;
    /**
     * Also measured in timeUnit, so the default show timeout is 5 seconds; unlike loadTimeout,
     * this one can be changed.
     */
    public long showTimeout = 5;
    /**
     * Handle to the pending load-timeout task; it is null when no timeout is armed.
     */
    public RunnableScheduledFuture<?> loadTimeoutFuture;
    public RunnableScheduledFuture<?> showTimeoutFuture;
    public final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Outward-facing info handed to showListener. Its eCPM is the value external callers see, and
     * it may be scaled by cpmValueWeights.
     */
    public OptAdInfo info = new OptAdInfo();
    /**
     * Set by applyBidPrice for platform 4. Once set, load success no longer replaces the bid price
     * with the cached eCPM estimate.
     */
    public boolean ecpmOverridden = false;

    /**
     * Random per object and sent as a string with every statistics report, so all reports for one
     * ad object share this id.
     */
    public UUID requestId;
    public long requestTime; //开始请求的时间
    public String placementKey;
    public String placementName;
    /**
     * Makes the request report and caching in cacheAdOnce happen at most once per object, because
     * nothing here sets it back to false.
     */
    public final AtomicBoolean refreshGuard = new AtomicBoolean(false);


    /**
     * positionId and innerInfo remain null until setPositionId and setPlacementInfo are called.
     */
    public ActualAd(int adType, int platform, String adId, AdCallback callback) {
        this.adType = adType;
        this.platformId = platform;
        this.adId = adId;
        this.callback = callback;
        requestId = UUID.randomUUID();
    }



    /**
     * Stores the placement context and copies innerInfo's values into info, so the outward info
     * reflects the configuration before any load.
     */
    public void setPlacementInfo(long requestTime, String placementKey, String placementName, OptAdInfoInner innerInfo) {
        this.requestTime = requestTime;
        this.placementKey = placementKey;
        this.placementName = placementName;
        this.innerInfo = innerInfo;
        info.setValueFromInner(innerInfo);
    }

    /**
     * Handles a revenue pingback in up to three stages. First it runs the platform-specific report
     * and listener notification, then it forwards to callback.onPingBack, and finally, for
     * pingbacks named as platform 4, it updates stored prices and eCPMs. A null pingback is
     * ignored entirely.
     */
    public void handlePingBack(AdInfo pingBackData) {
        if (pingBackData != null) {
            // For platform 26, only a wrapped instance whose adn id is 4 gets platform-4
            // treatment. That branch returns early, so callback.onPingBack and the eCPM store
            // updates below are skipped for it.
            if (innerInfo != null && innerInfo.getPlatformId() == 26) {
                OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(pingBackData.getAdnId());

                if (wrappedInstance != null && wrappedInstance.getAdnId() == 4) {
                    // 包装的是Admob实例时，PingBack按Admob的逻辑处理
                    AdStatsReporter.reportPingBack(
                            innerInfo,
                            positionId,
                            requestId.toString(),
                            pingBackData.getEcpm(),
                            pingBackData.getPrecision(),
                            wrappedInstance
                    );
                    // info carries the raw pingback eCPM, unscaled, before the listener sees it.
                    info.setEcpm(pingBackData.getEcpm());

                    if (showListener != null) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdmobPingBack，对外回调成功-----------------");
                        }
                        showListener.onAdmobPingBack(info);
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdmobPingBack，对外回调失败-----------------");
                        }
                    }

                    return;
                }
            }

            // Here wrappedInstance is null when the adn id is negative or matches no wrapped
            // instance, and the pingback is reported either way; execution then continues to the
            // callback.
            if (innerInfo != null && innerInfo.getPlatformId() == 4) {
                OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(pingBackData.getAdnId());

                AdStatsReporter.reportPingBack(
                        innerInfo,
                        positionId,
                        requestId.toString(),
                        pingBackData.getEcpm(),
                        pingBackData.getPrecision(),
                        wrappedInstance
                );
                info.setEcpm(pingBackData.getEcpm());

                if (showListener != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdmobPingBack，对外回调成功-----------------");
                    }
                    showListener.onAdmobPingBack(info);
                } else {
                    if (FeatureFlags.enabled) {
                        AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdmobPingBack，对外回调失败-----------------");
                    }
                }
            }

            // Reached by every non-null pingback except the platform-26 case that returned above.
            if (callback != null) {
                callback.onPingBack(pingBackData, this);
            }

            // getPlatformName is called on the pingback's own value, so that value must be
            // non-null. Only pingbacks named as platform 4 update stored prices.
            if (innerInfo != null && pingBackData.getPlatformName().equals(OptAdPlatform.getPlatFormName(4))) {
                // 记录实例的ecpm
                EcpmStore.setInstancePrice(innerInfo.getInstanceId(), pingBackData.getEcpm());

                // A negative adn id updates the instance itself. calculateEcpm keyed by the ad id
                // gives innerInfo's eCPM. Calculated under the key "<ad id>_4", it gives the pure
                // eCPM, which is the same key form dispatchLoadSuccess reads back.
                if (pingBackData.getAdnId() < 0) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob_ecpm", "Adid:" + innerInfo.getAdId() + " 准备更新ECPM:" + pingBackData.getEcpm());
                    }
                    double ecpm = AdmobEcpmUtil.getInstance().calculateEcpm(innerInfo.getAdId(), pingBackData.getEcpm());
                    innerInfo.setEcpm(ecpm);
                    // 更新Admob自身的ECPM
                    String admobAdid = innerInfo.getAdId() + "_" + String.valueOf(4);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob_ecpm", "Adid:" + admobAdid + " 准备更新自身的ECPM:" + pingBackData.getEcpm());
                    }
                    double selfEcpm = AdmobEcpmUtil.getInstance().calculateEcpm(admobAdid, pingBackData.getEcpm());
                    innerInfo.setPureEcpm(selfEcpm);
                } else {

                    // Otherwise the key is "<ad id>_<adn id>"; for example, ad id "x" with adn id
                    // 7 gives "x_7". The result is stored on the matching wrapped instance and
                    // discarded if no instance matches.
                    String adid = innerInfo.getAdId() + "_" + String.valueOf(pingBackData.getAdnId());
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob_ecpm", "Adid:" + adid + " 准备更新套的ECPM:" + pingBackData.getEcpm());
                    }
                    double ecpm = AdmobEcpmUtil.getInstance().calculateEcpm(adid, pingBackData.getEcpm());
                    OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(pingBackData.getAdnId());
                    if (wrappedInstance != null) {
                        wrappedInstance.setEcpm(ecpm);
                    }
                }
            }
        }
    }


    /**
     * Returns null when innerInfo is unset or carries no bid info.
     */
    public BidInfo getBidInfo() {
        if (innerInfo != null) {
            return innerInfo.getBidInfo();
        }
        return null;
    }



    /**
     * 配置刷新间隔（毫秒）
     */
    public void setRefreshInterval(long refreshInterval) {
        // Values under 59,000 ms are ignored and the previous interval is kept. For example,
        // 30,000 leaves the default 1,200,000, while 60,000 is applied.
        if (refreshInterval >= 59000) {
            refreshIntervalMillis = refreshInterval;
        }
        // Ad type 5 on platform 4 always ends at 230 × 60 × 1000 = 13,800,000 ms, whatever
        // argument is passed.
        if (adType == 5 && platformId == 4) {
            refreshIntervalMillis = 230 * 60 * 1000;// 该类型的Admob广告刷新间隔固定为230分钟
        }
    }

    /**
     * Checks are ordered so that an ad that never loaded is never refreshable, even if
     * refreshRequested is set. For example, an ad loaded at time t with the default interval
     * becomes refreshable at t + 1,200,000 ms.
     */
    public boolean isRefreshable() {
        if (lastLoadTimeMillis <= 0) {
            return false;// 广告未成功载入过则不需要刷新
        }

        if (refreshRequested) {
            return true;
        }

        return System.currentTimeMillis() - lastLoadTimeMillis >= refreshIntervalMillis;

    }

    /**
     * 加载广告
     */
    public void load(@NonNull Map<String, Object> map) {
        // Clearing this makes isRefreshable false during the load, so isInvalid then depends only
        // on the load state.
        lastLoadTimeMillis = 0;
        loadStartNanos = System.nanoTime();
        lastRefreshNanos = System.nanoTime();
        lastBindNanos = System.nanoTime();
        // Seeds the outward eCPM from innerInfo, which must be non-null at this point.
        info.setEcpm(innerInfo.getRealEcpm());
        // Pending must be set before any failure path, because onLoadFail acts only on a pending
        // ad.
        loadState = AdLoadState.LOAD_PENDING;
        // When the gate is closed, the load fails at once with the no-network code. No timeout is
        // armed and the request is neither reported nor cached.
        if (!AdSwitchGate.isOpen()) {
            // 不可加载时按无网络失败处理
            onLoadFail(OptAdErrorEnum.ERROR_NO_NETWORK.getCode(),
                    0,
                    OptAdErrorEnum.ERROR_NO_NETWORK.getMsg());
        } else {

            // 执行载入
            doLoad(map);
            // doLoad may finish synchronously by calling a success or failure dispatcher. Only a
            // still-pending ad gets the one-time request report and cache step and a timeout.
            if (loadState == AdLoadState.LOAD_PENDING) {
                // 首次进入等待状态时上报并缓存一次
                cacheAdOnce();

                // The task rechecks the state when it fires, so an ad that succeeded or failed
                // first is left alone. If the timeout wins, a late success finds a non-pending
                // state and reaches the callback as onReloadSuccess.
                loadTimeoutFuture = TaskScheduler.scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getLoadState(ActualAd.this) == AdLoadState.LOAD_PENDING) {
                            onLoadFail(OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getCode(),
                                    0,
                                    OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getMsg());
                        }
                    }
                }, loadTimeout, timeUnit);
            }

        }
    }

    /**
     * Subclasses start the platform request here and report the outcome through
     * dispatchLoadSuccess, dispatchLoadSuccessWithSubPlatform or onLoadFail; otherwise, the
     * timeout in load ends a pending load.
     */
    public abstract void doLoad(@NonNull Map<String, Object> map);

    /**
     * Can be called repeatedly; the field is nulled whether or not a task was pending.
     */
    public final void cancelLoadTimeout() {
        if (loadTimeoutFuture != null) {
            TaskScheduler.cancelTask(loadTimeoutFuture);
        }

        loadTimeoutFuture = null;
    }

    /**
     * Platform 22 returns before touching the guard. For other platforms, the first call reports
     * the request (even with a null innerInfo) and then caches the ad with the loader that matches
     * the strategy mode. Other modes are reported but not cached.
     */
    public void cacheAdOnce() {
        // 平台22不做处理
        if (platformId == 22) {
            return;
        }

        if (refreshGuard.compareAndSet(false, true)) {
            AdStatsReporter.reportRequest(innerInfo);
            if (innerInfo == null) {
                return;
            }
            if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdLoadHelper.cacheAd(placementName, innerInfo);
            } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                CloudSmithAdLoader.cacheAd(placementName, innerInfo);
            }
        }
    }

    @Override
    @Keep
    public abstract void destroy();

    /**
     * Cancels any earlier task first, so at most one show timeout is pending. The task calls
     * dispatchShowFailed without checking any state, so only a cancellation (by show success,
     * refresh or show failure) prevents it from firing.
     */
    public void scheduleShowTimeout() {
        cancelShowTimeout();

        showTimeoutFuture = TaskScheduler.scheduleTask(new Runnable() {
            @Override
            public void run() {
                dispatchShowFailed(OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getMsg());
            }
        }, showTimeout, timeUnit);
    }

    /**
     * Can be called repeatedly; the field is nulled whether or not a task was pending.
     */
    public final void cancelShowTimeout() {
        if (showTimeoutFuture != null) {
            TaskScheduler.cancelTask(showTimeoutFuture);
        }

        showTimeoutFuture = null;
    }

    public OptAdInfo getInfo() {
        return info;
    }

    /**
     * ------------------------广告加载回调-----------------
     **/

    // 加载失败
    public synchronized void onLoadFail(int code, int codeThirdParty, String msg) {
        if (innerInfo == null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调loadAdFail，类型：" + adType + " 平台：" + platformId + " adId：" + adId + " errorCode：" + code + " thirdCode：" + codeThirdParty + "errorMsg：" + msg);
            }
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调loadAdFail | instanceId : " + innerInfo.getInstanceId() +" | adId : " + innerInfo.getAdId() +" | 平台 : " + innerInfo.getPlatformId() +" | 类型 : "+ innerInfo.getAdType() +" | errorCode : " + code +" | thirdCode : " + codeThirdParty +" | errorMsg : " + msg);
            }
        }

        // Error code -1001 alone reports a failed load result with the elapsed milliseconds, plus
        // an impression report through the strategy loader. On platform 7, that impression report
        // is sent only for ad type 2 with third-party code 1037. This runs whatever the current
        // load state is.
        if (code == -1001) {
            AdStatsReporter.reportLoadResult(innerInfo, (System.nanoTime() - loadStartNanos) / 1000000L, null, false);

            if (getPlatformId() != 7) {
                if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    AdLoadHelper.reportImpression(innerInfo, innerInfo.getInstanceId(), requestId);
                } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                    CloudSmithAdLoader.reportImpression(innerInfo,requestId);
                }
            }else {
                if (getAdType() == 2 && codeThirdParty == 1037) {
                    if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                        AdLoadHelper.reportImpression(innerInfo, innerInfo.getInstanceId(), requestId);
                    } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                        CloudSmithAdLoader.reportImpression(innerInfo,requestId);
                    }
                }
            }

        }

        // Only a pending ad changes state and notifies the callback, so a repeated failure for the
        // same load, or a failure after success, does not reach callback.onLoadFailed.
        if (loadState == AdLoadState.LOAD_PENDING) {
            cancelLoadTimeout();
            loadState = AdLoadState.LOAD_FAILED;
            if (callback != null) {
                callback.onLoadFailed(adType, platformId, adId, code, codeThirdParty, msg, this);
            }
        }
    }

    public void notifyLoadReady() {
        if (callback != null) {
            callback.onReady();
        }
    }

    // 上报收益信息
    public void reportRevenue(@Nullable AdInfo revenueData) {
        if (revenueData != null && revenueData.getEcpm() > 0.0) {
            if (innerInfo != null) {
                revenueData.setPlacementAdType(innerInfo.getPlacementAdType());
            }
            RevenueReporter.report(revenueData);
        } else {
            if (innerInfo != null) {
                double realEcpm = innerInfo.getRealEcpm();
                int precision = innerInfo.getPrecision();
                String currency;
                // A bid price takes precedence over the stored eCPM and carries its own currency,
                // with precision forced to 1; without bid info, the currency defaults to "USD".
                if (innerInfo.getBidInfo() != null) {
                    realEcpm = innerInfo.getBidInfo().getEcpm();
                    currency = innerInfo.getBidInfo().getCurrency();
                    precision = 1;
                } else {
                    currency = "USD";
                }
                AdInfo fallbackData = new AdInfo(realEcpm, currency, precision, "", innerInfo.getAdType(), -1, "");
                fallbackData.setPlacementAdType(innerInfo.getPlacementAdType());
                RevenueReporter.report(fallbackData);
            }
        }
    }

    // 加载成功
    public synchronized void dispatchLoadSuccess() {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调loadAdSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        cancelLoadTimeout();

        // 上报加载成功
        if (innerInfo != null) {
            AdStatsReporter.reportLoadResult(innerInfo, (System.nanoTime() - loadStartNanos) / 1000000L, null, true);

            if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdLoadHelper.reportClick(innerInfo, innerInfo.getInstanceId(), innerInfo.getPlatformId(), innerInfo.getAdType(), requestId);
            } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                CloudSmithAdLoader.reportClick(
                        innerInfo, requestId);
            }

            // For platform 4 without a bid override, the eCPM is chosen in order: a cached value
            // under "<adId>_4" above 1e-12, then the pure eCPM if it is at least 1e-12, then
            // innerInfo's eCPM. For example, with cached 0, pure 0, eCPM 1.5 and weights 0.8, info
            // and onAdmobEcpmUpdate both get 1.2.
            if (innerInfo.getPlatformId() == 4 && !ecpmOverridden) {
                double cpmValueWeights = innerInfo.getCpmValueWeights();

                String admobAdid = adId + "_" + String.valueOf(4);
                double singlePureEcpm = AdmobEcpmUtil.getInstance().getEcpm(admobAdid);
                double pureEcpm = innerInfo.getPureEcpm();
                double ecpm = singlePureEcpm > 0.000000000001 ?
                        singlePureEcpm : (pureEcpm < 0.000000000001 ? innerInfo.getEcpm() : pureEcpm);

                if (FeatureFlags.enabled) {
                    AdLog.d("admob_ecpm", "Adid:" + adId + " 加载成功，设置Admob自己预估ECPM:" + ecpm);
                }
                // Weights of zero or below mean "not set", so the eCPM is published unscaled.
                if (cpmValueWeights <= 0) {
                    info.setEcpm(ecpm);
                    // 对外的回调 ， 未设置系数的时候，就是自己的ECPM
                    if (callback != null) {
                        callback.onAdmobEcpmUpdate(ecpm);
                    }
                }else {
                    info.setEcpm(ecpm * cpmValueWeights);
                    // 对外的回调 设置系数了，使用  广告ADMOB_ECPM * cpmValueWeights
                    if (callback != null) {
                        callback.onAdmobEcpmUpdate(ecpm * cpmValueWeights);
                    }
                }
            }
        }

        // Restarts the refresh interval: isRefreshable now measures from this success, and any
        // forced refresh is cleared.
        refreshRequested = false;
        lastLoadTimeMillis = System.currentTimeMillis();
        loadSuccessNanos = System.nanoTime();

        // 等待中则回调加载成功，否则回调重新加载成功
        if (loadState == AdLoadState.LOAD_PENDING) {
            loadState = AdLoadState.LOAD_SUCCESS;
            if (callback != null) {
                callback.onLoadSuccess(adType, platformId, adId, this);
            }
        } else {
            loadState = AdLoadState.LOAD_SUCCESS;
            if (callback != null) {
                callback.onReloadSuccess(adType, platformId, adId, this);
            }
        }

    }

    // 带子平台的加载成功
    public synchronized void dispatchLoadSuccessWithSubPlatform(int subPlatform) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调loadAdSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        cancelLoadTimeout();
        if (info != null){
            info.setSubPlatformId(subPlatform);
        }
        // 上报加载成功
        if (innerInfo != null) {
            OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);
            AdStatsReporter.reportLoadResult(innerInfo, (System.nanoTime() - loadStartNanos) / 1000000L, wrappedInstance, true);

            if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdLoadHelper.reportClick(innerInfo, innerInfo.getInstanceId(), innerInfo.getPlatformId(), innerInfo.getAdType(), requestId);
            } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                CloudSmithAdLoader.reportClick(
                        innerInfo, requestId);
            }

            if (innerInfo.getPlatformId() == 4 && !ecpmOverridden) {
                double cpmValueWeights = innerInfo.getCpmValueWeights();

                String admobAdid = adId + "_" + String.valueOf(4);
                double singlePureEcpm = AdmobEcpmUtil.getInstance().getEcpm(admobAdid);
                double pureEcpm = innerInfo.getPureEcpm();
                double ecpm = singlePureEcpm > 0.000000000001 ?
                        singlePureEcpm : (pureEcpm < 0.000000000001 ? innerInfo.getEcpm() : pureEcpm);

                if (FeatureFlags.enabled) {
                    AdLog.d("admob_ecpm", "Adid:" + adId + " 加载成功，设置Admob自己预估ECPM:" + ecpm);
                }
                if (cpmValueWeights <= 0) {
                    info.setEcpm(ecpm);
                    // 对外的回调 ， 未设置系数的时候，就是自己的ECPM
                    if (callback != null) {
                        callback.onAdmobEcpmUpdate(ecpm);
                    }
                }else {
                    info.setEcpm(ecpm * cpmValueWeights);
                    // 对外的回调 设置系数了，使用  广告ADMOB_ECPM * cpmValueWeights
                    if (callback != null) {
                        callback.onAdmobEcpmUpdate(ecpm * cpmValueWeights);
                    }
                }
            }
        }

        refreshRequested = false;
        lastLoadTimeMillis = System.currentTimeMillis();
        loadSuccessNanos = System.nanoTime();

        // 等待中则回调加载成功，否则回调重新加载成功
        if (loadState == AdLoadState.LOAD_PENDING) {
            loadState = AdLoadState.LOAD_SUCCESS;
            if (callback != null) {
                callback.onLoadSuccess(adType, platformId, adId, this);
            }
        } else {
            loadState = AdLoadState.LOAD_SUCCESS;
            if (callback != null) {
                callback.onReloadSuccess(adType, platformId, adId, this);
            }
        }

    }

    /**
     * ------------------------广告显示回调-----------------
     **/
    // 展示成功
    public void onShowSuccess() {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        cancelShowTimeout();

        // For example, an ad that loaded at 1,000,000,000 ns and shows at 4,500,000,000 ns gives a
        // showDuration of 3,500 ms.
        showDuration = (System.nanoTime() - loadSuccessNanos) / 1000000L;
        showStartNanos = System.nanoTime();

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，对外回调成功-----------------");
            }
            showListener.onAdShowSuccess(info);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，对外回调失败-----------------");
            }
        }

        // 上报展示
        if (innerInfo != null) {
            AdStatsReporter.reportShow(innerInfo, positionId, showDuration, requestId.toString(), null, true);
            if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdLoadHelper.cleanupAd(innerInfo.getPlatformId(), innerInfo.getAdType(), innerInfo.getInstanceId(), innerInfo);
            } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                CloudSmithAdLoader.cleanupAd(innerInfo);
            }
        }

        if (callback != null) {
            callback.onShowSuccess(adType, platformId, adId, this);
        }

        // 非Admob平台在展示时记录实例的ECPM
        if (innerInfo != null && innerInfo.getPlatformId() != 4) {
            EcpmStore.setInstancePrice(innerInfo.getInstanceId(), innerInfo.getRealEcpm());
        }

        if (innerInfo != null && FeatureFlags.enabled) {
            AdLog.d("admob_ecpm", "Adid:" + adId + " show时ECPM:" + innerInfo.getRealEcpm() + " show时ECPM(外):" + info.getEcpm());
        }

    }
    // 带子平台的展示成功
    public void onShowSuccessWithInstance(int subPlatform) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        cancelShowTimeout();

        showDuration = (System.nanoTime() - loadSuccessNanos) / 1000000L;
        showStartNanos = System.nanoTime();

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，对外回调成功-----------------");
            }
            showListener.onAdShowSuccess(info);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowSuccess，对外回调失败-----------------");
            }
        }

        // 上报展示
        if (innerInfo != null) {
            OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);
            AdStatsReporter.reportShow(innerInfo, positionId, showDuration, requestId.toString(), wrappedInstance, true);
            if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdLoadHelper.cleanupAd(innerInfo.getPlatformId(), innerInfo.getAdType(), innerInfo.getInstanceId(), innerInfo);
            } else if (innerInfo.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                CloudSmithAdLoader.cleanupAd(innerInfo);
            }
        }

        if (callback != null) {
            callback.onShowSuccess(adType, platformId, adId, this);
        }

        // 非Admob平台在展示时记录实例的ECPM
        if (innerInfo != null && innerInfo.getPlatformId() != 4) {
            EcpmStore.setInstancePrice(innerInfo.getInstanceId(), innerInfo.getRealEcpm());
        }

        if (innerInfo != null && FeatureFlags.enabled) {
            AdLog.d("admob_ecpm", "Adid:" + adId + " show时ECPM:" + innerInfo.getRealEcpm() + " show时ECPM(外):" + info.getEcpm());
        }

    }


    // 回调竞价胜出
    public void dispatchBidWin() {
        if (callback != null) {
            callback.onBidWin(platformId, adId, this);
        }
    }

    /**
     * Also invoked by the show-timeout task. The failure is reported with success false and the
     * current showDuration; then the listener receives an OptAdError, and the callback is notified
     * last.
     */
    public void dispatchShowFailed(int code, int codeThirdParty, String msg) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowFailed，类型：" + adType + " 平台：" + platformId + " adId：" + adId + " errorCode：" + code + " thirdCode：" + codeThirdParty + " errorMsg：" + msg);
        }

        cancelShowTimeout();

        if (innerInfo != null) {
            AdStatsReporter.reportShow(innerInfo, positionId, showDuration, requestId.toString(), null, false);
        }

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowFailed，对外回调成功-----------------");
            }
            showListener.onAdShowFailed(info, new OptAdError(code, codeThirdParty, msg));
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdShowFailed，对外回调失败-----------------");
            }
        }

        if (callback != null) {
            callback.onShowFailed(adType, platformId, adId, code, codeThirdParty, msg, this);
        }
    }

    // 广告被关闭
    public void dispatchAdClose() {
        // 计算上报在界面显示的时长
        long stayMs = (System.nanoTime() - showStartNanos) / 1000000L;
        AdStatsReporter.reportClose(innerInfo, positionId, null, stayMs);

        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClose，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClose，对外回调成功-----------------");
            }
            showListener.onAdClose(info);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClose，对外回调失败-----------------");
            }
        }

        if (callback != null) {
            callback.onClosed(adType, platformId, adId, this);
        }
    }

    /**
     * Plain forwarders to the callback; they do nothing when the callback is null.
     */
    public void dispatchEcpm(double ecpm) {
        if (callback != null) {
            callback.onEcpm(ecpm);
        }
    }

    public void dispatchCode(int code) {
        if (callback != null) {
            callback.onCode(code);
        }
    }

    public void dispatchValue(double value, int precision) {
        if (callback != null) {
            callback.onValue(value, precision);
        }
    }

    // 广告被点击
    public void dispatchAdClick() {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        clickDuration = (System.nanoTime() - showStartNanos) / 1000000L;

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，对外回调成功-----------------");
            }
            showListener.onAdClicked(info);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，对外回调失败-----------------");
            }
        }

        if (callback != null) {
            callback.onClicked(adType, platformId, adId, this);
        }

        // 上报点击
        AdStatsReporter.reportClick(innerInfo, positionId, null, clickDuration, System.currentTimeMillis() - lastLoadTimeMillis);

        // 疑似误点
        if (clickDuration < 2500) {
            AdStatsReporter.reportMisClick(innerInfo, positionId, null, clickDuration);
        }
    }

    // 广告被点击 多开
    public void dispatchAdClickWithInstance(int subPlatform) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }

        clickDuration = (System.nanoTime() - showStartNanos) / 1000000L;

        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，对外回调成功-----------------");
            }
            showListener.onAdClicked(info);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdClicked，对外回调失败-----------------");
            }
        }

        if (callback != null) {
            callback.onClicked(adType, platformId, adId, this);
        }

        OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);

        // 上报点击
        AdStatsReporter.reportClick(innerInfo, positionId, wrappedInstance, clickDuration, System.currentTimeMillis() - lastLoadTimeMillis);

        // 疑似误点
        if (clickDuration < 2500) {
            AdStatsReporter.reportMisClick(innerInfo, positionId, wrappedInstance, clickDuration);
        }
    }

    // 激励广告回调奖励
    public void dispatchAdReward(int transId) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }
        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，对外回调成功-----------------");
            }
            showListener.onAdReward(info, transId);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，对外回调失败-----------------");
            }
        }

        // 上报奖励回调
        if (innerInfo != null) {
            AdStatsReporter.reportReward(innerInfo, positionId, null, transId);
        }
    }

    // 激励广告回调奖励 多开
    public void dispatchAdRewardWithInstance(int transId, int subPlatform) {
        if (FeatureFlags.enabled) {
            AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        }
        if (showListener != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，对外回调成功-----------------");
            }
            showListener.onAdReward(info, transId);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("callback", "[" + placementName + "] [中间层] 回调onAdReward，对外回调失败-----------------");
            }
        }

        // 上报奖励回调
        if (innerInfo != null) {
            OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);
            AdStatsReporter.reportReward(innerInfo, positionId, wrappedInstance, transId);
        }
    }


    /**
     * Reports the bind when innerInfo is set, and always stamps lastBindNanos.
     */
    public synchronized void onRenderStart() {
        // 上报绑定
        if (innerInfo != null) {
            AdStatsReporter.reportBind(innerInfo, null);
        }

        lastBindNanos = System.nanoTime();
    }

    // 带子平台的绑定上报
    public synchronized void onRenderStartWithInstance(int subPlatform) {
        if (innerInfo != null) {
            OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);
            AdStatsReporter.reportBind(innerInfo, wrappedInstance);
        }

        lastBindNanos = System.nanoTime();
    }


    /**
     * Cancels any pending show timeout so it cannot report a failure after a refresh. Only
     * listeners of the render type are told about the refresh.
     */
    public synchronized void refreshAd() {
        cancelShowTimeout();
        if (showListener instanceof OptAdRenderShowListener) {
            ((OptAdRenderShowListener) showListener).onAdRefresh(info);
        }
        if (innerInfo != null) {
            AdStatsReporter.reportRefresh(innerInfo, null, positionId);
        }

        lastRefreshNanos = System.nanoTime();
    }

    // 带子平台的刷新
    public synchronized void refreshAdWithInstance(int subPlatform) {
        cancelShowTimeout();
        if (showListener instanceof OptAdRenderShowListener) {
            ((OptAdRenderShowListener) showListener).onAdRefresh(info);
        }
        if (innerInfo != null) {
            OptAdInfoInner.WrappedInstance wrappedInstance = findWrappedInstance(subPlatform);
            AdStatsReporter.reportRefresh(innerInfo, wrappedInstance, positionId);
        }

        lastRefreshNanos = System.nanoTime();
    }

    /**
     * Returns the first wrapped instance whose adn id equals the argument. A negative argument, an
     * empty or null list, or no match yields null. innerInfo must be non-null.
     */
    public final OptAdInfoInner.WrappedInstance findWrappedInstance(int platform) {
        if (innerInfo.getWrappedInstances() == null || innerInfo.getWrappedInstances().isEmpty()) {
            return null;
        }
        if (platform < 0) {
            return null;
        }
        for (OptAdInfoInner.WrappedInstance wrapped : innerInfo.getWrappedInstances()) {
            if (wrapped.getAdnId() == platform) {
                return wrapped;
            }
        }
        return null;
    }

    //-------Getter&Setter----------
    public boolean isLoadSuccess() {
        return loadState == AdLoadState.LOAD_SUCCESS;
    }

    /**
     * A cached ad no longer fit to show: its load did not succeed, or its refresh interval has
     * passed since it loaded.
     */
    public boolean isInvalid() {
        // Also true when refreshRequested is set on a loaded ad, because isRefreshable returns
        // true for it.
        return !isLoadSuccess() || isRefreshable();
    }

    public int getAdType() {
        return adType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getAdId() {
        return adId;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * Copies the id into info as well, so external listeners see the same position id.
     */
    public void setPositionId(String positionId) {
        this.positionId = positionId;
        info.setPositionId(positionId);
    }

    /**
     * Platform 4 leaves innerInfo untouched and marks the eCPM as overridden so later load success
     * keeps the bid. Other platforms write the bid into innerInfo. Both set info's precision to 1.
     * For example, a bid of 2.0 with weights 1.5 gives info 3.0, while the callback receives 3.0
     * on platform 4 but the unscaled 2.0 elsewhere.
     */
    public void applyBidPrice(double ecpm) {
        if (innerInfo != null) {
            double cpmValueWeights = innerInfo.getCpmValueWeights();
            if (innerInfo.getPlatformId() == 4) {
                ecpmOverridden = true; // 出价Admob后不再对Admob自己按照缓存的预估ECPM
                if (cpmValueWeights <= 0) {
                    info.setEcpm(ecpm);
                }else {
                    info.setEcpm(ecpm * cpmValueWeights);
                }
                info.setPrecision(1);
                //对外回调
                if (callback != null) {
                    if (cpmValueWeights <= 0) {
                        callback.onAdmobEcpmUpdate(ecpm);
                    }else {
                        callback.onAdmobEcpmUpdate(ecpm * cpmValueWeights);
                    }

                }
            } else {
                innerInfo.setEcpm(ecpm);
                innerInfo.setPrecision(1);
                if (cpmValueWeights <= 0) {
                    info.setEcpm(ecpm);
                }else {
                    info.setEcpm(cpmValueWeights * ecpm);
                }
                info.setPrecision(1);
                if (callback != null) {
                    callback.onBidPriceUpdate(ecpm);
                }
            }
        }
    }


    /**
     * 在请求参数中填入出价相关信息
     */
    @NonNull
    public Map<String, Object> fillCpmParams(@NonNull Map<String, Object> arg) {
        // Fills the given map in place and returns that same map; platforms other than 20, 4, 6
        // and 19 leave it unchanged.
        OptAdInfoInner optAdInfoInner = getInnerInfo();
        if (optAdInfoInner != null) {
            int innerPlatform = optAdInfoInner.getPlatformId();
            if (innerPlatform == 20) {
                arg.put("arg_cpm_for_floor", String.valueOf(optAdInfoInner.getCpmValueForFloor()));
            } else if (innerPlatform == 4) {
                if (optAdInfoInner.getCpmValueForFloor() > 0) {
                    // The floor is multiplied by 100 and rounded up to an integer; for example,
                    // 1.234 becomes 123.4 and then "124". A floor of zero or below is sent as an
                    // empty string.
                    arg.put("arg_cpm_for_floor", String.valueOf(BigDecimal.valueOf(optAdInfoInner.getCpmValueForFloor()).movePointRight(2).setScale(0, RoundingMode.CEILING).intValue()));
                } else {
                    arg.put("arg_cpm_for_floor", "");
                }
                // The server value is put as a number, not a string, unlike the floor.
                arg.put("arg_cpm_for_server", optAdInfoInner.getEcpm());
            } else if (innerPlatform == 6 || innerPlatform == 19) {
                // These platforms receive the whole innerInfo object instead of individual values.
                arg.put("arg_ad_data_info", optAdInfoInner);
            }
        }
        return arg;
    }

    /**
     * Static accessor used by the load-timeout task to read the current state when the task fires.
     */
    public static AdLoadState getLoadState(ActualAd ad) {
        return ad.loadState;
    }

    public OptAdInfoInner getInnerInfo() {
        return innerInfo;
    }
}
