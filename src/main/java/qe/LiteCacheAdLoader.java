/*
 * Keeps one placement's ad cache filled by running load rounds, one at a time. startWork sets
 * working and queues checkCache, which takes loadingFlag, arms a 50-second timeout and reads the
 * placement rule. It then either does a full load (fetch the candidate list, group it by platform,
 * load each group in parallel beside a bidding branch, then top up serially if the cache is still
 * not full) or a local load (serial only, from the known non-bid ads). Each branch counts down the
 * shared latch that the worker thread waits on. finishRound then reports and notifies the
 * listener, and schedules the next check; subclasses supply the AdCache and build the ad
 * instances.
 */
package qe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadExListener;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.lifecycle.TaskScheduler;
import adloader.AdDataSource;
import callback.AdLoadCallback;
import instance.AdInstance;
import ad.loader.CloudSmithAdLoader;
import ad.loader.CloudSmithRouter;
import core.AppContextHolder;
import ecpm.EcpmReporter;
import bid.BidInfo;
import bid.BidStatus;
import app.config.FeatureFlags;
import executor.TaskExecutor;
import of.ProbeTimeStore;
import app.adloader.AdConfigManager;
import extra.AdExtraInfo;
import extra.AdExtraPlatformInfo;
import collection.IdentitySet;
import model.AdInfo;
import stats.AdStatsReporter;
import app.cache.AdCache;

/**
 * T is the loaded ad instance type and R the cache that holds those instances; getAdCache and
 * createActualAd tie the two together.
 */
public abstract class LiteCacheAdLoader<T extends AdInstance<?>, R extends AdCache<T>> {

    public static final int STRATEGY_MODE_MIX = ControllerData.STRATEGY_MODE_MIX_LITE;
    
    public final String tag = LiteCacheAdLoader.class.getSimpleName();
    /**
     * Replaced at the start of each phase with one count per branch; the worker thread blocks in
     * await until every branch has counted down once.
     */
    public CountDownLatch latch;
    public OptAdLoadListener listener;
    public String placementId;
    /**
     * When true while working, the cache's request-state hook answers true and queues a recheck,
     * and finishLoad schedules a 30-second keep-alive instead of replaying queued checks.
     */
    public boolean ready;
    public AdExtraInfo extraInfo;
    /**
     * Source of synthetic platform keys for platform-4 ads when isTransparentForAdmob is set;
     * groupAdsByPlatform resets it so each grouping hands out 2001, 2002 and so on, which sit
     * apart from the bid key 1001.
     */
    public int extraIdCounter = 2001;
    
    /**
     * Ordered candidate list for the current round, not the loaded ads; index 0 is treated as the
     * top candidate or bid winner, and the list is re-sorted by CloudSmithRouter in several
     * places.
     */
    public final List<OptAdInfoInner> cacheList = new ArrayList<>();
    /**
     * Candidates whose load failed with error -2009; the next loadLocal merges them back into
     * nonBidList and clears this list.
     */
    public final List<OptAdInfoInner> pendingList = new ArrayList<>();
    /**
     * groupAdsByPlatform fills these lists from cacheList: bid-type ads, non-bid ads, platform-4
     * ads split off in dynamic mode, the single ad kept for probing, and one group per platform
     * key for the parallel phase.
     */
    public final List<OptAdInfoInner> bidList = new ArrayList<>();
    public final List<OptAdInfoInner> nonBidList = new ArrayList<>();
    public final List<OptAdInfoInner> admobList = new ArrayList<>();
    public final List<OptAdInfoInner> probeList = new ArrayList<>();
    public final List<List<OptAdInfoInner>> groupList = new ArrayList<>();
    /**
     * Platform keys seen among the candidates; isCacheFull compares its size with the keys of the
     * loaded instances.
     */
    public final Set<Integer> platformSet = new IdentitySet<>();
    
    /**
     * 7 minutes (7 × 60 × 1000 = 420000 ms). needFullLoad forces a full load once this much time
     * has passed since loadStartTime; because loadStartTime starts at 0, the first check always
     * qualifies.
     */
    public long cacheTimeout = 7 * 60 * 1000;
    public long loadStartTime = 0;
    public final Object lock = new Object();
    /**
     * Guards every load path: checkCache returns at once and loadAds counts down without loading
     * while this is false.
     */
    public volatile boolean working = false;
    /**
     * Single-flight guard that checkCache takes with compareAndSet; finishLoad, finishRound,
     * onLoadTimeout and onStopWorkTimeout release it.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public final AtomicBoolean loadCompleteFlag = new AtomicBoolean(false);
    public final UUID sessionId = UUID.randomUUID();
    /**
     * Set when a load phase starts, so reportLoadEnd receives the elapsed time of the round.
     */
    public long lastFinishTime = 0;

    public volatile boolean hasLoaded = false;
    /**
     * Reset at the start of each checkCache and set by the first successful instance load; it
     * chooses between the success and no-ad notifications.
     */
    public volatile boolean hasSuccessLoad = false;
    public volatile OptAdInfoInner firstLoadedAd = null;
    public long firstLoadedTime = 0;
    public long requestTime;
    public String extraTag;
    public String instanceIds = "";
    public int retryCount = 1;
    public int pendingCount = 1;
    public int extraCount;
    /**
     * Bit field from the rule's setting: bit 0 force load, bit 1 clear for multi-cache mode, bit 2
     * transparent for platform 4, bit 3 single-cache mode, bit 4 preload, bit 5 dynamic floor for
     * platform 4, and bit 6 the transparent extra passed to instances.
     */
    public int strategyFlags = 0;
    /**
     * Counts outside checks that were turned away while a round ran and ready was false;
     * finishLoad replays them one at a time.
     */
    public int pendingCheckCount = 0;
    /**
     * True only until the first checkCache gets past preload, so that check skips the cache-full
     * shortcut and always loads.
     */
    public boolean firstCheck = false;
    /**
     * Probe bounds and the current probe floor. Probe success raises the low bound to probePrice
     * and failure sets the high bound; a value above 1.0 counts as a known bound, so the 0.01
     * start means unknown.
     */
    public double probeLowPrice = 0.01;
    public double probeHighPrice = 0.01;
    public double probePrice = 0.01;
    public boolean needProbe = false;
    /**
     * Ad id of the platform-4 unit flagged DYNAMIC, set during grouping and loading; its average
     * and saved eCPM feed the probe.
     */
    public String probeAdId = "";
    
    /**
     * Scheduled tasks: the 10-second release after stopWork, the 50-second round timeout, and the
     * 30-second keep-alive recheck. Each is cancelled before it is replaced.
     */
    public RunnableScheduledFuture<?> stopFuture;
    public RunnableScheduledFuture<?> timeoutFuture;
    public RunnableScheduledFuture<?> retryFuture;
    
    /**
     * Passed to every instance's load; loadAds rewrites the transparent flag key before each load.
     */
    public final Map<String, Object> extras = new HashMap<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers a request-state hook with the cache before any work starts; the hook runs whenever
     * the cache asks whether this placement is requesting.
     */
    public LiteCacheAdLoader(final String placement) {
        firstCheck = true;
        placementId = placement;
        getAdCache().setRequestState(placement, new AdCache.RequestState() {
            @Override
            public boolean isRequesting() {
                // Answering true also posts checkCacheAsync(true) to the main thread, so a cache
                // that reports use of an ad triggers a pending recheck that does not notify the
                // listener.
                if (ready && LiteCacheAdLoader.this.working) {
                    // Re-creates the handler in case the field was set to null.
                    if (LiteCacheAdLoader.this.mainHandler == null) {
                        LiteCacheAdLoader.this.mainHandler = new Handler(Looper.getMainLooper());
                    }
                    LiteCacheAdLoader.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[" + placement + "] \u7f13\u5b58\u88ab\u7528\uff0c\u51c6\u5907\u91cd\u65b0\u68c0\u67e5");
                            }
                            checkCacheAsync(true);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }
    
    public abstract R getAdCache();
    
    public abstract T createActualAd(Context context, long requestTime, String extraTag, String placementId, OptAdInfoInner info, AdLoadCallback callback);
    
    public void setConfig(final AdDataSource config) {
    }
    
    public boolean isStarted() {
        return working;
    }
    
    /**
     * Only drops the listener; every notify method reads the field into a local and skips a null
     * listener, so rounds still in flight finish silently.
     */
    public void destroy() {
        this.listener = null;
    }
    
    public void putExtra(final String key, final Object value) {
        extras.put(key, value);
    }
    
    public boolean isReady() {
        return ready;
    }
    
    public boolean isLoadComplete() {
        return loadCompleteFlag.get();
    }

    /**
     * Finishes without claiming a ready cache, so success depends only on hasSuccessLoad from this
     * round.
     */
    public final void finishLoadDefault(final Context context, final boolean notify) {
        finishLoad(context, notify, false);
    }

    /**
     * Closes a round. It clears loadingFlag, sets loadCompleteFlag, cancels the timeout,
     * optionally posts a success or no-ad callback, then chains the next check. With isCacheReady
     * true a round that loaded nothing still reports success, which is what checkCache uses when
     * the cache is already full.
     */
    public final void finishLoad(final Context context, final boolean notify, final boolean isCacheReady) {
        try {
            boolean isSuccess = hasSuccessLoad;
            
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placementId + "] \u7b97\u6cd5\u6d41\u7a0b\u7ed3\u675f\uff0c\u7ed3\u675f");
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placementId + "] =========================");
            }
            
            if (isCacheReady) {
                isSuccess = true;
            }
            
            // Released before the next check is chained below, so that check can take loadingFlag.
            loadingFlag.set(false);
            loadCompleteFlag.set(true);
            
            if (timeoutFuture != null) {
                TaskScheduler.cancelTask(timeoutFuture);
            }
            
            // Callbacks run on TaskExecutor, not on the loader thread, so the listener sees them
            // after this method returns.
            if (notify) {
                if (isSuccess) {
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadSuccess();
                        }
                    });
                } else {
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadNoAd();
                        }
                    });
                }
            }
            
            if (working) {
                if (retryFuture != null) {
                    TaskScheduler.cancelTask(retryFuture);
                }
                // Ready and no queued checks: rearm a 30-second recheck. Otherwise replay one
                // queued outside check as a pending check; for example, pendingCheckCount 2
                // becomes 1 and one check runs.
                if (ready && pendingCheckCount == 0) {
                    final long keepAliveDelay = 30;
                    retryFuture = TaskScheduler.scheduleTask(new Runnable() {
                        @Override
                        public void run() {
                            onRetryTimeout();
                        }
                    }, keepAliveDelay, TimeUnit.SECONDS);
                } else {
                    final int pending = pendingCheckCount;
                    if (pending > 0) {
                        pendingCheckCount = pending - 1;
                        // Clamp kept so the counter cannot go below zero.
                        if (pendingCheckCount < 0) {
                            pendingCheckCount = 0;
                        }
                        checkCacheAsync(false);
                    }
                }
            }
            
            firstLoadedTime = 0L;
        }
        catch (Throwable err) {}
    }
    
    /**
     * Keep-alive recheck runs as pending, so it does not notify the listener.
     */
    private void onRetryTimeout() {
        checkCacheAsync(true);
    }
    
    /**
     * Ends a load phase: sends loss notices, reports the round and calls finishLoad, notifying
     * only while working. When the round succeeded, ready is set, the cache is not full and no
     * platform key repeats, it marks the round complete first and queues another pending check
     * afterwards to keep filling.
     */
    public final void finishRound(final Context context) {
        boolean needRecheck = false;
        // For example, a success with 1 cached ad and no repeated key gives cacheReady true, so a
        // pending recheck follows finishLoad.
        final boolean cacheReady = this.hasSuccessLoad && this.ready && !this.isCacheFull() && !this.hasDuplicateNonBid();
        if (cacheReady) {
            needRecheck = true;
            this.loadCompleteFlag.set(true);
            this.loadingFlag.set(false);
        }
        this.notifyLostBidders();
        if (this.working) {
            // lastFinishTime holds the phase start time, so this reports the phase duration.
            AdStatsReporter.reportLoadEnd(System.currentTimeMillis() - this.lastFinishTime, this.hasSuccessLoad, this.extraInfo);
            this.finishLoadDefault(context, true);
        } else {
            this.finishLoadDefault(context, false);
        }
        if (needRecheck) {
            this.checkCacheAsync(true);
        }
    }
    
    /**
     * Treats the first non-null entry of cacheList as the winner and tells every later entry that
     * has a bid listener that it lost to it; entries without a bid listener are skipped, and
     * exceptions are dropped.
     */
    public final void notifyLostBidders() {
        try {
            synchronized (this.cacheList) {
                if (!this.cacheList.isEmpty()) {
                    OptAdInfoInner winnerInner = null;
                    int seq = 0;
                    for (final OptAdInfoInner info : this.cacheList) {
                        if (info == null) {
                            continue;
                        }
                        if (seq == 0) {
                            winnerInner = info;
                        }
                        if (seq > 0) {
                            final BidInfo bidInfo = info.getBidInfo();
                            if (bidInfo != null && bidInfo.getBidListener() != null) {
                                bidInfo.getBidListener().onBidLoss(info, winnerInner, BidStatus.LOST_TO_HIGHER_BIDDER);
                            }
                        }
                        ++seq;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reports the first instance in the placement's cache as the loaded ad; an empty or null cache
     * list turns a success into the no-ad failure.
     */
    private void notifyLoadSuccess() {
        final List<T> cacheList = this.getAdCache().getCacheList(this.placementId);
        final OptAdLoadListener loadListener = this.listener;
        if (cacheList != null && cacheList.size() != 0) {
            final T instance = cacheList.get(0);
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_SUCCESS, instance.getActualAd().getInfo(), null);
            }
        } else {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
            }
        }
    }
    
    private void notifyLoadNoAd() {
        final OptAdLoadListener loadListener = this.listener;
        if (loadListener != null) {
            loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
        }
    }
    
    /**
     * Sent when an outside checkCache finds a round already running.
     */
    private void notifyConcurrencyLoading() {
        final OptAdLoadListener loadListener = this.listener;
        if (null != loadListener) {
            loadListener.cannotConcurrencyLoadByPlacementIsLoading();
        }
    }
    
    private void notifyAdLoadFirst(final OptAdInfo info) {
        final OptAdLoadListener loadListener = this.listener;
        if (loadListener != null) {
            loadListener.onAdLoadFirst(info);
        }
    }
    
    /**
     * Entry point of a round. Returns early unless working, refuses to overlap a running round,
     * and otherwise resets round state and picks one of three paths: preload full load, full load,
     * or local load. isPending marks internal rechecks, which suppress the listener's end and
     * concurrency callbacks.
     */
    public void checkCache(final Context context, final boolean isPending) {
        // A check cancels any pending stopWork release task, even when it returns early.
        if (null != this.stopFuture) {
            TaskScheduler.cancelTask(this.stopFuture);
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u8c03\u7528\u68c0\u67e5\u7f13\u5b58\u65b9\u6cd5checkCache[\u81ea\u52a8\u6a21\u5f0f-Lite]");
        }
        
        if (!this.working) {
            return;
        }
        // Only one round at a time. A rejected outside check tells the listener and, while not
        // ready, is queued in pendingCheckCount for finishLoad to replay.
        if (!this.loadingFlag.compareAndSet(false, true)) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u7f13\u5b58\u6a21\u7ec4\u68c0\u67e5\u7f13\u5b58\u4e2d\u65ad\uff0c\u5728\u8fd0\u884c\u4e2d");
            }
            if (!isPending) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConcurrencyLoading();
                    }
                });
            }
            if (!isPending && !this.ready) {
                ++this.pendingCheckCount;
            }
            return;
        }
        
        // From here the round owns loadingFlag and must end in finishLoad or a timeout, or later
        // checks are refused.
        this.loadCompleteFlag.set(false);
        if (retryFuture != null) {
            TaskScheduler.cancelTask(retryFuture);
        }
        if (this.timeoutFuture != null) {
            TaskScheduler.cancelTask(this.timeoutFuture);
        }
        // After 50 seconds onLoadTimeout releases the flags even if branches are still waiting on
        // the latch.
        final long maxLoadDuration = 50;
        this.timeoutFuture = TaskScheduler.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout();
            }
        }, maxLoadDuration, TimeUnit.SECONDS);
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u5f00\u59cb\u68c0\u6d4b\u7f13\u5b58");
        }
        // Per-round success tracking starts fresh, so finishLoad reports only this round's loads.
        this.hasSuccessLoad = false;
        this.firstLoadedAd = null;
        this.firstLoadedTime = 0L;
        
        try {
            final AdPlacementData.AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, this.placementId);
            // No rule ends the round at once with a no-ad notification.
            if (rule == null) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u83b7\u53d6\u914d\u7f6e\u5f02\u5e38");
                }
                this.finishLoadDefault(context, true);
                return;
            }
            this.extraCount = rule.getAdExtraInfo().getCacheCount();
            this.extraTag = rule.getAdExtraInfo().getExtraKey();
            this.extraInfo = rule.getAdExtraInfo();
            
            // Without a setting, strategyFlags keeps the value from the previous rule.
            if (rule.getSetting() != null) {
                this.strategyFlags = rule.getSetting().getBinaryConfig();
            }
            
            // Drops invalid entries from the ad cache before the fullness and full-load tests read
            // it.
            this.resetCache(context);
            
            // Preload mode on an outside check while not ready always does a full load and skips
            // the fullness test.
            if (this.isPreloadMode() && !this.ready && !isPending) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u9884\u8f7d\u6a21\u5f0f");
                }
                this.firstCheck = false;
                this.fullLoad(context, rule);
                return;
            }
            
            // A full cache ends the round as a success without loading; the listener is told only
            // for outside checks.
            if (this.isCacheFull() && !this.firstCheck) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u68c0\u6d4b\u7f13\u5b58\u65f6\u7f13\u5b58\u5df2\u6ee1\uff0c\u4e0d\u8fdb\u884c\u52a0\u8f7d\uff0c\u76f4\u63a5\u7ed3\u675f");
                }
                this.finishLoad(context, !isPending, true);
                return;
            }
            
            this.firstCheck = false;
            // needFullLoad decides between refetching the candidate list and topping up from the
            // lists already known.
            if (this.needFullLoad(rule)) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u7f13\u5b58\u4e0d\u6ee1\uff0c\u9700\u8981\u5b8c\u6574\u52a0\u8f7d");
                }
                this.fullLoad(context, rule);
            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u7f13\u5b58\u4e0d\u6ee1\uff0c\u9700\u8981\u5c40\u90e8\u52a0\u8f7d\u8865\u5145");
                }
                this.loadLocal(context, rule);
            }
        }
        catch (Throwable e) {
            // Any failure while choosing a path ends the round with notification, releasing
            // loadingFlag.
            e.printStackTrace();
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u7b97\u6cd5\u6d41\u7a0b\u62a5\u9519\uff1a" + ThrowableLogHelper.exception(e));
            }
            this.finishLoadDefault(context, true);
        }
    }
    
    /**
     * Only releases the flags; branches still running keep loading, and the awaiting thread still
     * waits for its latch.
     */
    private void onLoadTimeout() {
        this.loadingFlag.set(false);
        this.loadCompleteFlag.set(true);
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 50s\u540e\u76f4\u63a5\u7ed3\u675f\u7011\u5e03\u6d41");
        }
    }
    
    /**
     * Reads the application context now and runs checkCache on a TaskScheduler thread, since the
     * load paths block while waiting on the latch.
     */
    public void checkCacheAsync(final boolean isPending) {
        final Context context = AppContextHolder.getInstance().getContext();
        TaskScheduler.executeTask(new Runnable() {
            @Override
            public void run() {
                checkCache(context, isPending);
            }
        });
    }
    
    /**
     * The candidate list arrives asynchronously; onListLoaded continues the round.
     */
    public final void fullLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u5b8c\u6574\u52a0\u8f7d\uff0c\u5f00\u59cb\u83b7\u53d6\u52a0\u8f7d\u5217\u8868");
        }
        CloudSmithAdLoader.loadRuleAds(context, rule, instanceList -> onListLoaded(context, rule, instanceList));
    }
    
    /**
     * Top-up path that reuses known candidates: pending (-2009) failures are merged into
     * nonBidList without duplicates and the list is re-sorted; if both nonBidList and bidList are
     * empty the round ends with no load.
     */
    public final void loadLocal(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (!this.pendingList.isEmpty()) {
            synchronized (this.nonBidList) {
                for (final OptAdInfoInner inner : this.pendingList) {
                    if (!this.nonBidList.contains(inner)) {
                        this.nonBidList.add(inner);
                    }
                }
                CloudSmithRouter.sortByWeightSkippingAdmob(this.nonBidList, this.isAdmobDynamicEnabled());
            }
            this.pendingList.clear();
        } else {
            synchronized (this.nonBidList) {
                CloudSmithRouter.sortByWeightSkippingAdmob(this.nonBidList, this.isAdmobDynamicEnabled());
            }
        }
        
        if (this.nonBidList.isEmpty() && this.bidList.isEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5c40\u90e8\u52a0\u8f7d\uff0c\u6ca1\u6709\u53ef\u7528\u7684\u5e7f\u544alist");
            }
            this.finishLoadDefault(context, true);
        } else {
            // Renumbers cacheList positions 0, 1, 2 and so on before loading.
            int index = 0;
            for (final OptAdInfoInner info : this.cacheList) {
                info.setIndex(index);
                ++index;
            }
            AdStatsReporter.reportLoadStart(this.extraInfo);
            this.lastFinishTime = System.currentTimeMillis();
            this.startSerialLoad(context, rule);
        }
    }
    
    /**
     * Replaces the candidate state with the fetched list; an empty list ends the round. Otherwise
     * it numbers the entries, regroups them and refreshes the probe state, all under the cacheList
     * lock, then starts the parallel phase outside the lock.
     */
    private void onListLoaded(final Context context, final AdPlacementData.AdPlacementRule rule, final List<OptAdInfoInner> instanceList) {
        synchronized (this.cacheList) {
            this.pendingList.clear();
            this.cacheList.clear();
            this.cacheList.addAll(instanceList);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5b8c\u6574\u52a0\u8f7d\uff0c\u83b7\u53d6\u52a0\u8f7d\u5217\u8868\u6210\u529f");
            }
            if (this.cacheList.isEmpty()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u5b8c\u6574\u52a0\u8f7d\uff0c\u52a0\u8f7d\u5217\u8868\u4e3a\u7a7a");
                }
                this.finishLoadDefault(context, true);
                return;
            }
            // Indexes follow list order: the first entry gets 0, the second 1.
            int noBidIndex = 0;
            for (final OptAdInfoInner info : this.cacheList) {
                info.setIndex(noBidIndex);
                ++noBidIndex;
            }
            this.groupAdsByPlatform();
            if (this.isAdmobDynamicEnabled()) {
                this.updateProbeState();
            }
        }
        AdStatsReporter.reportLoadStart(this.extraInfo);
        this.lastFinishTime = System.currentTimeMillis();
        this.startParallelLoad(context, rule);
    }
    
    /**
     * While probing, stops once both bounds are known and within 10%, for example low 2.0 and high
     * 2.15 give 0.15 / 2.0 = 0.075, which is below 0.1. When not probing, restarts probing once
     * more than 86400000 ms (24 hours) have passed since ProbeTimeStore last recorded the end of a
     * probe.
     */
    public final void updateProbeState() {
        if (this.needProbe) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u9700\u8981\u63a2\u6d4b");
            }
            // Probing stops once the failed and succeeded prices are less than 10% apart
            if (this.probeHighPrice > 1.0 && this.probeLowPrice > 1.0 && !((this.probeHighPrice - this.probeLowPrice) / this.probeLowPrice >= 0.1)) {
                this.needProbe = false;
                // Recording the time starts the 24-hour wait before the next probe.
                ProbeTimeStore.recordTime(this.placementId, System.currentTimeMillis());
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u63a2\u6d4b\u4ef7\u683c\u76f8\u90bb\u592a\u8fd1\u7ed3\u675f\uff0c\u4e0d\u9700\u8981\u63a2\u6d4b");
                }
            }
        } else {
            final long lastTime = ProbeTimeStore.getTime(this.placementId);
            if (System.currentTimeMillis() - lastTime > 86400000L) {
                this.needProbe = true;
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u9700\u8981\u63a2\u6d4b");
                }
            } else {
                this.needProbe = false;
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u4e0d\u9700\u8981\u63a2\u6d4b");
                }
            }
        }
    }
    
    /**
     * Each mode tests one bit of strategyFlags. For example, 0x30 (binary 110000) sets bits 4 and
     * 5, so preload and dynamic mode are on, and because bit 1 is clear isMultiCacheMode is true.
     */
    public final boolean isPreloadMode() {
        return (this.strategyFlags >> 4 & 0x1) == 0x1;
    }
    
    public final boolean isSingleCacheMode() {
        return (this.strategyFlags >> 3 & 0x1) == 0x1;
    }
    
    /**
     * Inverted sense: multi-cache mode is on when bit 1 is 0.
     */
    public final boolean isMultiCacheMode() {
        return (this.strategyFlags >> 1 & 0x1) == 0x0;
    }
    
    public final boolean isForceLoad() {
        return (this.strategyFlags & 0x1) == 0x1;
    }
    
    public final boolean isAdmobTransparentFlag() {
        return (this.strategyFlags >> 6 & 0x1) == 0x1;
    }
    
    public final boolean isTransparentForAdmob() {
        return (this.strategyFlags >> 2 & 0x1) == 0x1;
    }
    
    public final boolean isAdmobDynamicEnabled() {
        return (this.strategyFlags >> 5 & 0x1) == 0x1;
    }
    
    /**
     * Rebuilds every derived list from cacheList. Bid ads go to bidList under key 1001; non-bid
     * ads go to nonBidList, or to admobList when dynamic mode splits off platform 4. Each non-bid
     * ad joins the parallel group for its platform key unless the cache already holds that key at
     * an equal or higher eCPM. Candidate order is kept within each group.
     */
    public final void groupAdsByPlatform() {
        if (this.cacheList.isEmpty()) {
            return;
        }
        // Highest eCPM of each platform key among loaded instances. For example, cached ecpm 2.0
        // and 3.0 on key 5 leave 3.0.
        final Map<Integer, Double> platformMaxPrice = new HashMap<Integer, Double>();
        final List<T> instances = this.getAdCache().getCacheList(this.placementId);
        synchronized (instances) {
            for (final T instance : instances) {
                final int platformKey = this.getPlatformKey(instance);
                if (platformMaxPrice.containsKey(platformKey)) {
                    final double currentPrice = instance.getEcpm();
                    final Double existingPrice = platformMaxPrice.get(platformKey);
                    if (existingPrice == null || currentPrice <= existingPrice) {
                        continue;
                    }
                    platformMaxPrice.put(platformKey, currentPrice);
                } else {
                    platformMaxPrice.put(platformKey, instance.getEcpm());
                }
            }
        }
        // Everything derived is cleared first, so a regroup never mixes candidates from an earlier
        // list.
        this.extraIdCounter = 2001;
        this.groupList.clear();
        this.platformSet.clear();
        this.bidList.clear();
        this.nonBidList.clear();
        this.admobList.clear();
        this.probeList.clear();
        final Map<Integer, Integer> platformIndexMap = new HashMap<Integer, Integer>();
        int groupIndex = 0;
        synchronized (this.cacheList) {
            // Iterates a copy while the lock is held.
            final List<OptAdInfoInner> copyList = new ArrayList<OptAdInfoInner>(this.cacheList);
            for (final OptAdInfoInner inner : copyList) {
                if (inner == null) {
                    continue;
                }
                int platformKey;
                // Bid type 1 ads skip the price filter and the groups; they load only through the
                // bid branch.
                if (inner.getBidType() == 1) {
                    platformKey = 1001;
                    this.platformSet.add(platformKey);
                    this.bidList.add(inner);
                } else {
                    if (!this.isAdmobDynamicEnabled()) {
                        this.nonBidList.add(inner);
                        // In transparent mode each platform-4 ad gets its own synthetic key here,
                        // so each can form its own group.
                        platformKey = this.resolvePlatformId(inner);
                    } else {
                        platformKey = inner.getPlatformId();
                        if (platformKey == 4) {
                            if (inner.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC) {
                                // The DYNAMIC unit's id becomes the probe reference for average
                                // and saved eCPM lookups.
                                this.probeAdId = inner.getAdId();
                            }
                            inner.setAdmobDynamicFloor(true);
                            this.admobList.add(inner);
                            if (FeatureFlags.enabled) {
                                AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u5206\u79bbAdmob\uff0cid:" + inner.getAdId());
                            }
                        } else {
                            this.nonBidList.add(inner);
                        }
                    }
                    this.platformSet.add(platformKey);
                    // Skip ads that are not priced above what the cache already holds for the platform
                    if (platformMaxPrice.containsKey(platformKey)) {
                        // For example, with a cached 3.0 on key 5, a candidate weighted at 2.5 on
                        // key 5 is left out of the groups, though it stays in nonBidList.
                        final double price = inner.getWeightEcpm();
                        final Double maxPrice = platformMaxPrice.get(platformKey);
                        if (maxPrice != null && price <= maxPrice) {
                            continue;
                        }
                    }
                    // In dynamic mode platform-4 ads load only through the floor, supplement and
                    // probe paths, never in a group.
                    if (platformKey == 4 && this.isAdmobDynamicEnabled()) {
                        continue;
                    }
                    // The first ad of a key opens a new group. For example, keys 5, 7, 5 give
                    // groups [a, c] and [b].
                    if (!platformIndexMap.containsKey(platformKey)) {
                        platformIndexMap.put(platformKey, groupIndex);
                        final List<OptAdInfoInner> newGroup = new ArrayList<OptAdInfoInner>();
                        this.groupList.add(newGroup);
                        newGroup.add(inner);
                        ++groupIndex;
                    } else {
                        final Integer groupPos = platformIndexMap.get(platformKey);
                        if (groupPos == null || groupPos >= this.groupList.size()) {
                            continue;
                        }
                        this.groupList.get(groupPos).add(inner);
                    }
                }
            }
            // Probing needs at least two platform-4 ads; the last of them becomes the probe unit.
            if (this.isAdmobDynamicEnabled() && this.admobList.size() > 1) {
                this.probeList.add(this.admobList.get(this.admobList.size() - 1));
            }
        }
    }
    
    /**
     * Key used to compare loaded instances: the platform id, or the synthetic index stored by
     * resolvePlatformId for platform 4 in transparent mode, overridden by 1001 for any instance
     * with bid info and a non-zero bid type.
     */
    public final int getPlatformKey(final T instance) {
        final OptAdInfoInner info = instance.getInnerInfo();
        int platformKey = info.getPlatformId();
        if (this.isTransparentForAdmob() && platformKey == 4 && info.getAdExtraPlatformInfo() != null) {
            platformKey = info.getAdExtraPlatformInfo().getPlatformIndex();
        }
        if (info.getBidInfo() != null && info.getBidType() != 0) {
            platformKey = 1001;
        }
        return platformKey;
    }
    
    /**
     * Assigns and records a new synthetic key each time it is called for a platform-4 ad in
     * transparent mode, so repeated calls give 2001, then 2002; other ads keep their platform id.
     */
    public final int resolvePlatformId(final OptAdInfoInner inner) {
        int platformId = inner.getPlatformId();
        if (this.isTransparentForAdmob() && platformId == 4) {
            if (inner.getAdExtraPlatformInfo() == null) {
                inner.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            platformId = this.extraIdCounter;
            inner.getAdExtraPlatformInfo().setPlatformIndex(this.extraIdCounter);
            ++this.extraIdCounter;
        }
        return platformId;
    }
    
    /**
     * Any one condition forces a full load. These are: no known non-bid or pending ads, the force
     * bit, more than cacheTimeout since the last full load, a flag taken from CloudSmithRouter, an
     * empty ad cache, or a change in the rule's instance ids.
     */
    public final boolean needFullLoad(final AdPlacementData.AdPlacementRule rule) {
        boolean needLoadAll = this.nonBidList.isEmpty() && this.pendingList.isEmpty();
        if (this.isForceLoad()) {
            needLoadAll = true;
        }
        if (System.currentTimeMillis() - this.loadStartTime > this.cacheTimeout) {
            needLoadAll = true;
        }
        final boolean tempLoadAll = CloudSmithRouter.consumeFlag(this.placementId);
        if (tempLoadAll) {
            needLoadAll = true;
        }
        if (this.getAdCache().getCacheList(this.placementId).size() == 0) {
            needLoadAll = true;
        }
        // instanceIds starts as "", so the first rule with ids forces a full load. A rule whose
        // ids are null resets the field to "" and, since "" never equals null, forces a full load
        // on every such check.
        if (this.instanceIds != null && !this.instanceIds.equals(rule.getInstanceIds())) {
            if (rule.getInstanceIds() == null) {
                this.instanceIds = "";
            } else {
                this.instanceIds = rule.getInstanceIds();
            }
            needLoadAll = true;
        }
        return needLoadAll;
    }
    
    /**
     * Loads block on the latch, so they are moved off the main thread; on any other thread they
     * run inline.
     */
    public final void startSerialLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (!this.isMainThread()) {
            this.doSerialLoad(context, rule);
        } else {
            TaskScheduler.executeTask(new Runnable() {
                @Override
                public void run() {
                    doSerialLoad(context, rule);
                }
            });
        }
    }
    
    /**
     * Serial top-up: the bid branch and the non-bid chain run together, with one latch count each,
     * plus a third count in dynamic mode for the platform-4 floor request made from the bid
     * callback. After all counts are down it may make a blocking supplement request, then ends the
     * phase and starts a probe.
     */
    public final void doSerialLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u5f00\u59cb\u5c40\u90e8\u4e32\u884c(bid\u72ec\u7acb)");
        }
        if (this.isAdmobDynamicEnabled()) {
            this.latch = new CountDownLatch(3);
        } else {
            this.latch = new CountDownLatch(2);
        }
        this.loadBid(context, rule, new BidCallback() {
            @Override
            public void onBidResult(final double bidEcpm, final int bidPlatformId) {
                // Outside dynamic mode no third count exists, so the callback does nothing.
                if (!isAdmobDynamicEnabled()) {
                    return;
                }
                // Two platform-4 instances already cached: the third count is released without a
                // request.
                if (hasDuplicateAdmob()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u4e32\u884c\u9636\u6bb5\u524d\u7f6e\u975eBid\u7c7b\u578bAdmob\u5e73\u53f0\u6709\u4e24\u4e2a\u4e86\uff0cPass");
                    }
                    latch.countDown();
                    return;
                }
                // The floor base is the larger of the top non-bid real eCPM and the bid eCPM; for
                // example, a non-bid 3.0 against a bid 2.0 sends 3.0 to loadAdmobFloor.
                if (nonBidList.size() > 0 && nonBidList.get(0).getRealEcpm() > bidEcpm) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u4e32\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u5f00\u59cb\u3002  \u4f7f\u7528\u5217\u8868,bidEcpm\uff1a" + bidEcpm);
                    }
                    loadAdmobFloor(context, rule, nonBidList.get(0).getRealEcpm());
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u4e32\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u7ed3\u675f");
                    }
                } else {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u4e32\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u5f00\u59cb\u3002  \u4f7f\u7528bid,bidEcpm\uff1a" + bidEcpm);
                    }
                    loadAdmobFloor(context, rule, bidEcpm);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u4e32\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u7ed3\u675f");
                    }
                }
            }
        });
        
        // A repeated platform key among ready instances means no non-bid load is needed, so the
        // non-bid count is released directly.
        if (this.hasDuplicateNonBid()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u975eBid\u7c7b\u578b\u540c\u4e00\u5e73\u53f0\u6709\u4e24\u4e2a\u4e86\uff0c\u65e0\u9700\u8bf7\u6c42\u975eBid\u7c7b\u578b: " + this.placementId);
            }
            this.countDownLatch(context);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u975eBid \u603b\u5217\u8868\uff1a" + CloudSmithAdLoader.joinInstanceIds(this.nonBidList));
            }
            // The chain tries nonBidList from the head, moving to the next entry after each
            // failure, and counts down once when it stops.
            this.loadAds(context, this.nonBidList, -1.0, false, false);
        }
        
        try {
            this.latch.await();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // -2.0 makes loadAds use the cache price path, which falls back to the unit's average eCPM
        // when nothing is cached; it runs with its own one-count latch.
        if (this.isAdmobDynamicEnabled() && this.isCacheEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u6ca1\u7f13\u5b58\uff0c\u4e32\u884c\u9636\u6bb5\u8865\u5145\u8bf7\u6c42Admob\uff0c\u5f00\u59cb");
            }
            this.loadAdmobSupplement(context, rule);
            if (FeatureFlags.enabled) {
                AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u6ca1\u7f13\u5b58\uff0c\u4e32\u884c\u9636\u6bb5\u8865\u5145\u8bf7\u6c42Admob\uff0c\u7ed3\u675f");
            }
        }
        
        if (FeatureFlags.enabled) {
            AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u4e32\u884c\u9636\u6bb5\u7ed3\u675f");
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u5c40\u90e8\u4e32\u884c\u7ed3\u675f");
        }
        this.finishRound(context);
        // The probe runs after the round has finished and is not waited on.
        this.probeAdmob(context);
    }
    
    public final void startParallelLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (!this.isMainThread()) {
            this.runParallelLoad(context, rule);
        } else {
            TaskScheduler.executeTask(new Runnable() {
                @Override
                public void run() {
                    runParallelLoad(context, rule);
                }
            });
        }
    }
    
    /**
     * Full-load parallel phase: the bid branch and one chain per platform group run together. In
     * dynamic mode a platform-4 floor request is made from the bid callback only when bid platform
     * 11 won with a positive eCPM; otherwise one blocking request follows the wait. If the cache
     * is still not full, the serial phase follows and finishes the round.
     */
    public final void runParallelLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        // Restarts the 7-minute window that needFullLoad checks.
        this.cacheTimeout = 7 * 60 * 1000;
        this.loadStartTime = System.currentTimeMillis();
        
        // Array holder so the bid callback can record that the floor request already happened.
        final boolean[] hasLoadedMetaSupplement = new boolean[1];
        
        // One count per platform group plus the bid branch, and one more for the Admob branch
        int latchCount = this.groupList.size() + 1;
        if (this.isAdmobDynamicEnabled()) {
            ++latchCount;
        }
        
        if (latchCount > 0) {
            this.latch = new CountDownLatch(latchCount);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5f00\u59cb\u5168\u5c40\u5e76\u53d1\uff0cbid\u5206\u652f");
            }
            
            this.loadBid(context, rule, new BidCallback() {
                @Override
                public void onBidResult(final double bidEcpm, final int bidPlatformId) {
                    if (!isAdmobDynamicEnabled()) {
                        return;
                    }
                    if (hasDuplicateAdmob()) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u5e76\u884c\u9636\u6bb5\u524d\u7f6e\u975eBid\u7c7b\u578bAdmob\u5e73\u53f0\u6709\u4e24\u4e2a\u4e86\uff0cPass");
                        }
                        latch.countDown();
                        return;
                    }
                    // Any other bid outcome gives up the early request and releases the platform-4
                    // count.
                    if (bidPlatformId != 11 || bidEcpm <= 0.0) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u5e76\u884c\u9636\u6bb5\u975eMeta\u7ade\u4ef7\u6210\u529f\uff0c\u653e\u5f03\u524d\u7f6e\u8bf7\u6c42");
                        }
                        latch.countDown();
                        return;
                    }
                    hasLoadedMetaSupplement[0] = true;
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u5e76\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u5f00\u59cb\u3002  bidEcpm\uff1a" + bidEcpm);
                    }
                    loadAdmobFloor(context, rule, bidEcpm);
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + placementId + "] \u5e76\u884c\u9636\u6bb5\u524d\u7f6e\u8bf7\u6c42Admob\uff0c\u7ed3\u675f");
                    }
                }
            });
            
            // Each group loads its best candidate first and falls through the rest only on
            // failure.
            for (final List<OptAdInfoInner> group : this.groupList) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u5f00\u59cb\u5168\u5c40\u5e76\u53d1\uff0c\u975ebid\u5206\u652f");
                }
                this.loadAds(context, group, -1.0, true, false);
            }
            
            try {
                this.latch.await();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // The later platform-4 request runs only when the bid callback made none and fewer than
        // two platform-4 instances are cached.
        if (this.isAdmobDynamicEnabled() && !hasLoadedMetaSupplement[0]) {
            if (this.hasDuplicateAdmob()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u5e76\u884c\u9636\u6bb5\u540e\u7f6e\u975eBid\u7c7b\u578bAdmob\u5e73\u53f0\u6709\u4e24\u4e2a\u4e86\uff0cPass");
                }
            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u5e76\u884c\u9636\u6bb5\u540e\u7f6e\u8bf7\u6c42Admob\uff0c\u5f00\u59cb");
                }
                this.loadAdmobBlocking(context, rule);
                if (FeatureFlags.enabled) {
                    AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u5e76\u884c\u9636\u6bb5\u540e\u7f6e\u8bf7\u6c42Admob\uff0c\u7ed3\u675f");
                }
            }
        }
        if (FeatureFlags.enabled) {
            AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "[" + this.placementId + "] \u5e76\u884c\u9636\u6bb5\u7ed3\u675f");
        }
        // The serial phase is itself blocking and ends by calling finishRound and probeAdmob.
        if (!this.isCacheFull()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5168\u5c40\u5e76\u53d1\u7ed3\u675f\uff0c\u5e93\u5b58\u4e0d\u591f\uff0c\u5f00\u59cb\u4e32\u884c(bid\u72ec\u7acb)");
            }
            this.startSerialLoad(context, rule);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5168\u5c40\u5e76\u53d1\u7ed3\u675f\uff0c\u5e93\u5b58\u591f\u4e86\u6216\u8005\u975eauto\uff0c\u7ed3\u675f");
            }
            this.finishRound(context);
            this.probeAdmob(context);
        }
    }
    
    /**
     * Swaps in a new one-count latch and waits for the admobList chain; ecpm -1.0 selects the
     * cache-price floor path.
     */
    public final void loadAdmobBlocking(final Context context, final AdPlacementData.AdPlacementRule rule) {
        this.latch = new CountDownLatch(1);
        this.loadAds(context, this.admobList, -1.0, false, false);
        try {
            this.latch.await();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the given eCPM as the floor base and does not wait; the chain counts down whichever
     * latch the caller set up.
     */
    public final void loadAdmobFloor(final Context context, final AdPlacementData.AdPlacementRule rule, final double ecpm) {
        this.loadAds(context, this.admobList, ecpm, false, false);
    }
    
    public final void loadAdmobSupplement(final Context context, final AdPlacementData.AdPlacementRule rule) {
        this.latch = new CountDownLatch(1);
        this.loadAds(context, this.admobList, -2.0, false, false);
        try {
            this.latch.await();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the probe unit with ecpm -3.0, which selects the bisecting probe floor. Runs only in
     * dynamic mode with a probe candidate, while needProbe is set, probeAdId is known and the
     * unit's average eCPM is above 0.01.
     */
    public final void probeAdmob(final Context context) {
        if (!this.isAdmobDynamicEnabled()) {
            return;
        }
        if (this.probeList.isEmpty()) {
            return;
        }
        if (!this.needProbe || this.probeAdId.isEmpty() || EcpmReporter.getInstance().getAverageEcpm(this.probeAdId, 0.7) <= 0.01) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u63a2\u6d4b\u6761\u4ef6\u4e0d\u7b26\u5408");
            }
            return;
        }
        if (FeatureFlags.enabled) {
            AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u51c6\u5907\u5f00\u59cb\u63a2\u6d4b\uff0c\u63a2\u6d4b\u5355\u5143ID:" + this.probeList.get(0).getAdId());
        }
        // Nothing waits on the probe; its result only moves probeLowPrice or probeHighPrice for
        // the next probe.
        this.loadAds(context, this.probeList, -3.0, false, false);
    }
    
    public final void countDownLatch(final Context context) {
        this.latch.countDown();
    }
    
    public final void resetCache(final Context context) {
        this.getAdCache().removeInvalid();
    }
    
    /**
     * Starts bidding on a copy of bidList. With no bid ads, or when not working, the callback gets
     * -1.0 and -1 and the bid count is released at once.
     */
    public final void loadBid(final Context context, final AdPlacementData.AdPlacementRule rule, final BidCallback callback) {
        if (!this.bidList.isEmpty() && this.working) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] Bid \u524dBid\u5217\u8868\uff1a" + CloudSmithAdLoader.joinInstanceIds(this.bidList));
            }
            final List<OptAdInfoInner> bidCopy = new ArrayList<OptAdInfoInner>(this.bidList);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid\u5206\u652f\uff0c\u5f00\u59cbbid");
            }
            CloudSmithAdLoader.applyBidding(context, rule, bidCopy, bidResult -> onBidFinished(bidCopy, callback, context, bidResult));
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid\u5206\u652f\uff0c\u65e0bid\u7c7b\u578b\u5e7f\u544a");
            }
            if (callback != null) {
                callback.onBidResult(-1.0, -1);
            }
            this.countDownLatch(context);
        }
    }
    
    /**
     * Reconciles the bidding result with cacheList: bid entries missing from the result are
     * dropped, new ones added, and the list re-sorted. The callback gets the top bid, and that bid
     * is loaded only when needBidLoad says the cache needs it; otherwise the bid count is
     * released.
     */
    private void onBidFinished(final List<OptAdInfoInner> bidCopy, final BidCallback callback, final Context context, final List<OptAdInfoInner> bidResult) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] bid\u5206\u652f\uff0cbid\u5b8c\u6210");
        }
        // An empty result removes every bid-type entry from the candidates.
        if (bidCopy.isEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid\u5206\u652f\uff0cbid\u5b8c\u6210\uff0c\u52a0\u8f7d\u5217\u8868\u4e3a\u7a7a");
            }
            synchronized (this.cacheList) {
                final Iterator<OptAdInfoInner> it = this.cacheList.iterator();
                while (it.hasNext()) {
                    if (it.next().getBidType() != 0) {
                        it.remove();
                    }
                }
            }
            if (callback != null) {
                callback.onBidResult(-1.0, -1);
            }
            this.countDownLatch(context);
            return;
        }
        synchronized (this.cacheList) {
            final Iterator<OptAdInfoInner> it = this.cacheList.iterator();
            while (it.hasNext()) {
                final OptAdInfoInner info = it.next();
                if (info.getBidType() != 0 && !bidCopy.contains(info)) {
                    it.remove();
                }
            }
            for (final OptAdInfoInner result : bidCopy) {
                if (!this.cacheList.contains(result)) {
                    this.cacheList.add(result);
                }
            }
            CloudSmithRouter.sortByWeightSkippingAdmob(this.cacheList, this.isAdmobDynamicEnabled());
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] Bid \u540e\u603b\u5217\u8868\uff1a" + CloudSmithAdLoader.joinInstanceIds(this.cacheList));
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] Bid \u540eBid\u5217\u8868\uff1a" + CloudSmithAdLoader.joinInstanceIds(bidCopy));
        }
        if (callback != null) {
            callback.onBidResult(bidCopy.get(0).getWeightEcpm(), bidCopy.get(0).getPlatformId());
        }
        // Compares the top bid with the head of the re-sorted cacheList. For example, with a bid
        // of 2.5 and only one ready instance at 2.5 or more, the count is 1, below 2, so the bid
        // loads.
        if (this.needBidLoad(bidCopy.get(0).getWeightEcpm(), this.cacheList.get(0).getWeightEcpm())) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] Bid \u9700\u8981\u6267\u884cBid\u7c7b\u578b\u52a0\u8f7d\u5e76\u7f13\u5b58");
            }
            this.loadAds(context, bidCopy, -1.0, false, true);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] Bid \u4e0d \u9700\u8981\u6267\u884cBid\u7c7b\u578b\u52a0\u8f7d\u5e76\u7f13\u5b58 \u7ebf\u7a0b\u7ed3\u675f");
            }
            this.countDownLatch(context);
        }
    }
    
    /**
     * Loads the head of infoList. On failure onInstanceLoadResult drops it and calls this again
     * with the rest, so a chain normally counts the latch down once when it succeeds or runs out.
     * ecpm selects the platform-4 floor rule: -3.0 is the probe, anything above it is a price, and
     * -1.0 or -2.0 take the cache price.
     */
    public final void loadAds(final Context context, final List<OptAdInfoInner> infoList, final double ecpm, final boolean fromParallel, final boolean isBid) {
        // Empty lists and stopped loaders still release their latch count, so the waiting thread
        // is not left hanging.
        if (infoList == null || infoList.isEmpty() || !this.working) {
            this.countDownLatch(context);
            return;
        }
        final OptAdInfoInner info = infoList.get(0);
        // Only parallel group loads apply the skip test; serial and bid loads always try.
        if (fromParallel && this.shouldSkipLoad(info)) {
            this.countDownLatch(context);
            return;
        }
        // A bid entry marked "not init" is not loaded at all.
        if (info.getBidInfo() != null && info.getBidInfo().getReason() != null && info.getBidInfo().getReason().equals("not init")) {
            this.countDownLatch(context);
            return;
        }
        if (this.isAdmobTransparentFlag()) {
            this.extras.put("arg_transparent_for_admob", true);
        } else {
            this.extras.put("arg_transparent_for_admob", false);
        }
        // Platform 20 gets the second cached eCPM as its floor, or the first when only one is
        // cached, or 0.0 when none is cached.
        if (info.getPlatformId() == 20) {
            final List<T> cacheList = this.getAdCache().getCacheList(this.placementId);
            double cpmValue = 0.0;
            if (cacheList.size() > 1) {
                cpmValue = cacheList.get(1).getEcpm();
            } else if (cacheList.size() > 0) {
                cpmValue = cacheList.get(0).getEcpm();
            }
            info.setCpmValueForFloor(cpmValue);
        } else if (info.getPlatformId() == 4 && this.isAdmobDynamicEnabled()) {
            if (info.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC) {
                this.probeAdId = info.getAdId();
            }
            if (ecpm > -3.0) {
                // Floor is the best known price raised by 15% (10% from 50 up), or a stored higher price
                boolean hasHigherCacheBid = false;
                final List<T> adCacheList = this.getAdCache().getCacheList(this.placementId);
                double massagePrice = 0.0;
                if (adCacheList.size() > 0) {
                    massagePrice = adCacheList.get(0).getEcpm();
                }
                final double baseEcpm = (ecpm > massagePrice) ? ecpm : massagePrice;
                if (baseEcpm < 50.0) {
                    massagePrice = baseEcpm * 1.15;
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "\u7f13\u5b58\u4e2d\u7684\u5e95\u4ef7\uff1a" + massagePrice);
                    }
                } else {
                    massagePrice = baseEcpm * 1.1;
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "\u7f13\u5b58\u4e2d\u7684\u5e95\u4ef7\uff1a" + massagePrice);
                    }
                }
                // A saved price above the computed floor replaces it and disables the weight
                // below.
                if (massagePrice > 0.0) {
                    final double savedPrice = EcpmReporter.getInstance().getCachedEcpm(info.getAdId());
                    if (savedPrice > massagePrice) {
                        massagePrice = savedPrice;
                        hasHigherCacheBid = true;
                    }
                } else {
                    // With no price from the cache or bid, the floor comes from the unit's
                    // averaged history.
                    massagePrice = EcpmReporter.getInstance().getAverageEcpm(info.getAdId(), 0.7);
                }
                // The floor never goes below 0.01.
                if (massagePrice < 0.01) {
                    massagePrice = 0.01;
                }
                // For example, a cache top of 2.0 gives 2.3, and a weight of 0.9 turns it into
                // 2.07; a base of 60 gives 66 before weighting.
                if (massagePrice > 0.01 && !hasHigherCacheBid && info.getAdmobDynamicWeight() > 1.0E-10) {
                    massagePrice *= info.getAdmobDynamicWeight();
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u52a8\u6001\u5e95\u4ef7", "\u52a8\u6001\u5e95\u4ef7\u7cfb\u6570\uff1a" + info.getAdmobDynamicWeight() + " \u4e58\u4e0a\u7cfb\u6570\u540e\u7684\u5e95\u4ef7\uff1a" + massagePrice);
                    }
                }
                info.setCpmValueForFloor(massagePrice);
            } else if (info.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST) {
                if (this.probeLowPrice > 1.0) {
                    if (this.probeHighPrice > 1.0) {
                        // Both bounds known: bisect until they are less than 10% apart
                        if ((this.probeHighPrice - this.probeLowPrice) / this.probeLowPrice >= 0.1) {
                            // For example, low 2.0 and high 4.0 differ by 100%, so the probe floor
                            // is 3.0.
                            this.probePrice = (this.probeHighPrice + this.probeLowPrice) / 2.0;
                            if (FeatureFlags.enabled) {
                                AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u9636\u6bb51\uff0c\u63a2\u6d4b\u5230\u6700\u9ad8\u4ef7\uff0c\u5f00\u59cb\u4e8c\u5206\u63a2\u6d4b\uff0c\u63a2\u6d4b\u5355\u5143ID:" + info.getAdId() + " \u63a2\u6d4b\u4ef7\u683c\uff1a" + this.probePrice);
                            }
                            info.setCpmValueForFloor(this.probePrice);
                        } else {
                            if (FeatureFlags.enabled) {
                                AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u63a2\u6d4b\u7ed3\u675f===============");
                            }
                            // Bounds within 10%: the probe ends, the time is recorded, and the
                            // unit loads at the low bound.
                            ProbeTimeStore.recordTime(this.placementId, System.currentTimeMillis());
                            this.needProbe = false;
                            this.probePrice = this.probeLowPrice;
                            info.setCpmValueForFloor(this.probePrice);
                        }
                    } else {
                        // For example, low 2.0 with average 2.4 becomes 2.4, the probe goes to
                        // 3.6, and the low bound then drops to 1.68.
                        final double averagePrice = EcpmReporter.getInstance().getAverageEcpm(this.probeAdId, 0.7);
                        if (averagePrice > this.probeLowPrice) {
                            this.probeLowPrice = averagePrice;
                        }
                        this.probePrice = this.probeLowPrice * 1.5;
                        this.probeLowPrice *= 0.7;
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u9636\u6bb51\uff0c\u8fd8\u672a\u63a2\u6d4b\u5230\u6700\u9ad8\u4ef7\uff0c\u63a2\u6d4b\u5355\u5143ID:" + info.getAdId() + " \u63a2\u6d4b\u4ef7\u683c\uff1a" + this.probePrice + " \u63a2\u6d4b\u4e0b\u9650\u4fee\u6539\uff1a" + this.probeLowPrice);
                        }
                        info.setCpmValueForFloor(this.probePrice);
                    }
                } else {
                    final double averagePrice = EcpmReporter.getInstance().getAverageEcpm(this.probeAdId, 0.7);
                    if (averagePrice > 0.01) {
                        // For example, an average of 2.0 gives a low bound of 1.4 and a probe at
                        // 3.0.
                        this.probeLowPrice = 0.7 * averagePrice;
                        this.probePrice = averagePrice * 1.5;
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u9636\u6bb50\uff0c\u8fd8\u672a\u6709\u6570\u636e\uff0c\u63a2\u6d4b\u5355\u5143ID:" + info.getAdId() + " \u63a2\u6d4b\u4ef7\u683c\uff1a" + this.probePrice + " \u521d\u59cb\u4ef7\u683c\uff1a" + this.probeLowPrice);
                        }
                        info.setCpmValueForFloor(this.probePrice);
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u9636\u6bb50\uff0c\u8fd8\u672a\u6709\u6570\u636e\uff0c\u672a\u6709\u521d\u59cb\u4ef7\u683c\uff0c\u4e0d\u63a2\u6d4b");
                        }
                        info.setCpmValueForFloor(0.01);
                    }
                }
            } else {
                // Platform-4 units in dynamic mode that reach the probe value without the
                // DYNAMIC_TEST flag load at the minimum floor of 0.01.
                info.setCpmValueForFloor(0.01);
            }
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] \u51c6\u5907\u5f00\u59cb\u52a0\u8f7d\u5e7f\u544a\uff1a" + info.getInstanceId());
        }
        final long startTime = System.currentTimeMillis();
        if (AppContextHolder.getInstance().isReportEnabled(info.getPlatformId())) {
            AdStatsReporter.reportInstanceStart(info);
        }
        // The instance is created without a callback; it is attached just before load so the
        // closure can refer to the instance.
        final T instance = this.createActualAd(context, this.requestTime, this.extraTag, this.placementId, info, null);
        final AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onAdLoaded(final int code, final String msg, final OptAdInfoInner innerResult, final ActualAd actualAd) {
                if (AppContextHolder.getInstance().isReportEnabled(innerResult.getPlatformId())) {
                    AdStatsReporter.reportInstanceEnd(info, System.currentTimeMillis() - startTime, true);
                }
                // Success passes the inner info supplied by the instance, while failure passes the
                // requested info.
                onInstanceLoadResult(context, innerResult, instance, infoList, true, fromParallel, 0, 0, "", isBid);
            }
            
            @Override
            public void onAdLoadFailed(final int code, final int errorCode, final int subCode, final String msg, final String detail) {
                if (AppContextHolder.getInstance().isReportEnabled(info.getPlatformId())) {
                    AdStatsReporter.reportInstanceEnd(info, System.currentTimeMillis() - startTime, false);
                }
                final BidInfo bidInfo = info.getBidInfo();
                if (bidInfo != null && bidInfo.getBidListener() != null) {
                    // Error -2009 sends no bid loss; onInstanceLoadResult instead queues the ad in
                    // pendingList.
                    if (errorCode != -2009) {
                        if (infoList.size() > 1) {
                            bidInfo.getBidListener().onBidLoss(info, infoList.get(1), BidStatus.AD_LOAD_FAIL);
                        } else {
                            bidInfo.getBidListener().onBidLoss(info, null, BidStatus.AD_LOAD_FAIL);
                        }
                    }
                }
                onInstanceLoadResult(context, info, null, infoList, false, fromParallel, errorCode, subCode, msg, isBid);
            }
            
            @Override
            public void onBidResult(final int code, final OptAdInfoInner winner, final ActualAd ad) {
                if (winner != null) {
                    final BidInfo bidInfo = winner.getBidInfo();
                    if (bidInfo != null && bidInfo.getBidListener() != null) {
                        if (infoList.size() > 1) {
                            bidInfo.getBidListener().onBidWin(winner, infoList.get(1));
                        } else {
                            bidInfo.getBidListener().onBidWin(winner, null);
                        }
                        AdStatsReporter.reportBidWin(winner);
                    } else if (AppContextHolder.getInstance().isReportEnabled(winner.getPlatformId())) {
                        AdStatsReporter.reportBidWin(winner);
                    }
                }
            }
            
            @Override
            public void onAdShow(final int code, final OptAdInfoInner adInfo, final ActualAd ad) {
            }
            
            @Override
            public void onAdRestored() {
                // A restored instance is put back into the placement's cache.
                getAdCache().addAd(placementId, instance);
            }
            
            @Override
            public void onLoadStateChanged(final int code) {
            }
            
            @Override
            public void onAdClicked(final int code, final OptAdInfoInner adInfo, final ActualAd ad) {
            }
            
            @Override
            public void onAdRewarded(final int code, final OptAdInfoInner adInfo, final ActualAd ad, final int closeType) {
            }
            
            @Override
            public void onAdClosed(final OptAdInfoInner adInfo, final ActualAd ad) {
            }
            
            @Override
            public void onLoadStart() {
            }
            
            @Override
            public void onPriceUpdated(final double ecpmValue) {
            }
            
            @Override
            public void onBidPrice(final double bidEcpm, final int extraValue) {
            }
            
            @Override
            public void onAdShowFailed(final int code, final OptAdInfoInner adInfo, final ActualAd ad, final int errorCode, final int subCode, final String msg) {
            }
            
            @Override
            public void onAdImpression(final OptAdInfoInner adInfo, final ActualAd ad) {
            }
            
            @Override
            public void onAdRevenue(final AdInfo rewardInfo, final OptAdInfoInner adInfo, final ActualAd ad) {
            }
        };
        
        // Bid instances carry the bidding weight from the start; non-bid weight is copied on
        // success in onLoadResult.
        if (info.getBidType() != 0) {
            instance.setWeightEcpm(info.getWeightEcpm());
        }
        // Only bid loads allow the instance to retry.
        instance.setAllowRetry(isBid);
        instance.setLoadCallback(callback);
        instance.load(extras);
    }
    
    /**
     * Routes one instance result. Probe results move a probe bound and never touch the latch.
     * Successes count down. Failures drop the ad from the candidate lists and either try the next
     * entry of the same chain or count down.
     */
    public final void onInstanceLoadResult(final Context context, final OptAdInfoInner info, final T instance, final List<OptAdInfoInner> originInfoList, final boolean success, final boolean fromParallel, final int errorCode, final int subCode, final String msg, final boolean isBid) {
        try {
            this.onLoadResult(context, info, instance, success, errorCode, subCode, msg);
            if (success) {
                if (info.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST) {
                    // Success at probePrice makes it the new low bound and stores it as the unit's
                    // saved price, which later floors read.
                    this.probeLowPrice = this.probePrice;
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u63a2\u6d4b\u6210\u529f\uff0c\u63a2\u6d4b\u5355\u5143ID:" + info.getAdId() + " \u63a2\u6d4b\u4ef7\u683c\uff1a" + this.probePrice);
                    }
                    if (!this.probeAdId.isEmpty()) {
                        EcpmReporter.getInstance().saveEcpm(this.probeAdId, this.probePrice);
                    }
                    return;
                }
                this.countDownLatch(context);
            } else {
                if (info.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST) {
                    this.probeHighPrice = this.probePrice;
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob\u63a2\u6d4b", "[" + this.placementId + "] \u5f00\u59cb\u63a2\u6d4b\uff0c\u63a2\u6d4b\u5931\u8d25\uff0c\u63a2\u6d4b\u5355\u5143ID:" + info.getAdId() + " \u63a2\u6d4b\u4ef7\u683c\uff1a" + this.probePrice + " \u521d\u59cb\u4ef7\u683c\uff1a" + this.probeLowPrice);
                    }
                    return;
                }
                // Failures for an ad in neither list are ignored, with no countdown.
                if (this.cacheList.contains(info) || originInfoList.contains(info)) {
                    synchronized (this.nonBidList) {
                        this.nonBidList.remove(info);
                    }
                    synchronized (this.cacheList) {
                        this.cacheList.remove(info);
                    }
                    // In dynamic mode a failed platform-4 ad stays in admobList for later floor
                    // requests.
                    if (this.isAdmobDynamicEnabled()) {
                        if (info.getPlatformId() != 4) {
                            originInfoList.remove(info);
                        }
                    } else {
                        originInfoList.remove(info);
                    }
                    if (errorCode == -2009 && !this.pendingList.contains(info)) {
                        this.pendingList.add(info);
                    }
                    // A failed platform-4 load in dynamic mode ends its chain rather than trying
                    // the next platform-4 unit.
                    if (originInfoList.isEmpty() || (info.getPlatformId() == 4 && this.isAdmobDynamicEnabled())) {
                        this.countDownLatch(context);
                    } else {
                        this.loadAds(context, originInfoList, -1.0, fromParallel, isBid);
                    }
                }
            }
        }
        catch (Exception ex) {
            // An exception still releases one count so the waiting phase can go on.
            this.countDownLatch(context);
        }
    }
    
    /**
     * Probe loads are not cached or reported. A success is added to the cache, fires the
     * first-load callback once per round and the instance callback for extended listeners. A
     * failure fires the failure callback and shows a toast for platforms listed in the global test
     * mode.
     */
    public final void onLoadResult(final Context context, final OptAdInfoInner info, final T instance, final boolean success, final int errorCode, final int subCode, final String msg) {
        if (info.getAdmobDynamicFlag() == OptAdInfoInner.AdmobDynamicFlag.DYNAMIC_TEST) {
            return;
        }
        if (success) {
            // Non-bid, non-platform-4 instances take their candidate weight, so cache comparisons
            // use weighted eCPM.
            if (info.getBidType() == 0 && info.getPlatformId() != 4) {
                instance.setWeightEcpm(info.getWeightEcpm());
            }
            this.getAdCache().addAd(this.placementId, instance);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u52a0\u8f7d\u5e7f\u544a\u6210\u529f\uff1a" + info.getInstanceId());
            }
            this.hasLoaded = true;
            // Read before hasSuccessLoad is set below, so only the first success of a round posts
            // onAdLoadFirst.
            if (!this.hasSuccessLoad) {
                final OptAdInfo adInfo = instance.getActualAd().getInfo();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdLoadFirst(adInfo);
                    }
                });
            }
            if (this.listener instanceof OptAdLoadExListener) {
                final OptAdInfo adInfo = instance.getActualAd().getInfo();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInstanceLoadSuccess(adInfo);
                    }
                });
            }
            this.hasSuccessLoad = true;
            if (this.firstLoadedAd == null) {
                this.firstLoadedAd = info;
                this.firstLoadedTime = System.currentTimeMillis();
            }
        } else {
            if (this.listener instanceof OptAdLoadExListener) {
                final OptAdInfo adInfo = new OptAdInfo();
                adInfo.setValueFromInner(info);
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInstanceLoadFail(adInfo, errorCode, subCode, msg);
                    }
                });
            }
            final GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();
            if (globalConfig != null && globalConfig.getTestModeAdnId() != null && globalConfig.getTestModeAdnId().contains(info.getPlatformId())) {
                Toast.makeText(context, "type:" + info.getAdType() + " platform:" + info.getPlatformId() + " error:" + msg, Toast.LENGTH_LONG).show();
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u52a0\u8f7d\u5e7f\u544a\u5931\u8d25\uff1a" + info.getInstanceId());
            }
        }
        // Runs after every non-probe result, so invalid entries leave the cache right away.
        this.getAdCache().removeInvalid();
    }
    
    private void notifyInstanceLoadFail(final OptAdInfo info, final int errCode, final int subCode, final String msg) {
        final OptAdLoadListener loadListener = this.listener;
        if (loadListener instanceof OptAdLoadExListener) {
            ((OptAdLoadExListener) loadListener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, info, new OptAdError(errCode, subCode, msg));
        }
    }
    
    private void notifyInstanceLoadSuccess(final OptAdInfo optAdInfo) {
        final OptAdLoadListener loadListener = this.listener;
        if (loadListener instanceof OptAdLoadExListener) {
            ((OptAdLoadExListener) loadListener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, optAdInfo, null);
        }
    }
    
    public final boolean isCacheEmpty() {
        final List<T> cacheList = this.getAdCache().getCacheList(this.placementId);
        return cacheList == null || cacheList.size() <= 0;
    }
    
    /**
     * Decides whether loading may stop. Above 22 instances counts as full. A bid priced above the
     * loaded ads, or too few loaded ads next to a bid, counts as not full. Single-cache mode needs
     * the top candidate loaded. Otherwise the cache is full when the top two candidates are loaded
     * (multi-cache), when two instances reach the top price, when every candidate has a
     * high-priority platform and one is loaded, or when every candidate platform key is covered.
     */
    public final boolean isCacheFull() {
        final List<T> cacheListLocal = this.getAdCache().getCacheList(this.placementId);
        if (cacheListLocal != null && FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull count: " + cacheListLocal.size());
        }
        if (cacheListLocal != null && cacheListLocal.size() > 22) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u9632\u6b62\u610f\u5916\uff0c\u5e93\u5b58\u5927\u4e8e22\u4e2a\uff0c\u6ee1: " + this.placementId);
            }
            return true;
        }
        double topPrice = -1.0;
        OptAdInfoInner bidInner = null;
        boolean hasBidAd = false;
        double bidPrice = -1.0;
        int bidIndex = 0;
        synchronized (this.cacheList) {
            // Sorts the shared candidate list in place, so callers see the new order afterwards.
            CloudSmithRouter.sortByWeightSkippingAdmob(this.cacheList, this.isAdmobDynamicEnabled());
            final List<OptAdInfoInner> copyCache = new ArrayList<OptAdInfoInner>(this.cacheList);
            if (!copyCache.isEmpty()) {
                topPrice = copyCache.get(0).getWeightEcpm();
            }
            int seq = 0;
            // Only the first bid entry in sorted order is considered; bidIndex is its position.
            for (final OptAdInfoInner info : copyCache) {
                if (info.getBidType() != 0) {
                    hasBidAd = true;
                    bidInner = info;
                    bidPrice = info.getWeightBidEcpm();
                    bidIndex = seq;
                    break;
                }
                ++seq;
            }
            double maxLoadedPrice = -1.0;
            int loadedCount = 0;
            // Only ready instances count toward the price and count used in the bid tests.
            for (final T instance : cacheListLocal) {
                if (instance.isReady()) {
                    if (instance.getEcpm() > maxLoadedPrice) {
                        maxLoadedPrice = instance.getEcpm();
                    }
                    ++loadedCount;
                }
            }
            // A pending bid priced above the loaded ads keeps the cache open
            if (hasBidAd && bidPrice > -1.0) {
                if (bidPrice > maxLoadedPrice) {
                    return false;
                }
                // For example, a bid at the head of the list with one loaded instance is not full
                // unless the bid has a high-priority platform.
                if (bidIndex == 0 && loadedCount < 2 && !this.isHighPriorityAd(bidInner)) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull Bid \u7f13\u5b58\u4e0d\u6ee1\uff0c\u6709Bid\uff0cBid\u662f\u7b2c\u4e00\u540d\uff0c\u9700\u8981\u4e24\u4e2aBid");
                    }
                    return false;
                }
                if (loadedCount < 1) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull Bid \u7f13\u5b58\u4e0d\u6ee1\uff0c\u6709Bid\uff0cBid\u4e0d\u662f\u7b2c\u4e00\u540d\uff0c\u9700\u8981\u4e00\u4e2aBid");
                    }
                    return false;
                }
            }
        }
        // Full only when some cached instance has the top candidate's ad id; in any other case
        // this returns false without the later tests.
        if (this.isSingleCacheMode()) {
            synchronized (cacheListLocal) {
                if (cacheListLocal.size() >= 1) {
                    for (T instance : cacheListLocal) {
                        OptAdInfoInner instanceInfo = instance.getInnerInfo();
                        if (cacheList.size() > 0 && cacheList.get(0).getAdId() != null && cacheList.get(0).getAdId().equals(instanceInfo.getAdId())) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u5f00\u542f\u5355\u4e00\u7f13\u5b58\u6a21\u5f0f\uff0c\u7b2c\u4e00\u540d\u5728\u7f13\u5b58\u4e2d\uff0c\u7f13\u5b58\u6ee1:" + cacheListLocal.size() + ", \u7b2c\u4e00\u540d\u662f\uff1a" + cacheList.get(0).getAdId());
                            }
                            return true;
                        }
                    }
                }
            }
            if (cacheList.size() > 0 && cacheList.get(0).getAdId() != null) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u5f00\u542f\u5355\u4e00\u7f13\u5b58\u6a21\u5f0f\uff0c\u7b2c\u4e00\u540d\u4e0d\u5728\u7f13\u5b58\u4e2d\uff0c\u7f13\u5b58\u4e0d\u6ee1\uff0c\u7b2c\u4e00\u540d\u662f\uff1a" + cacheList.get(0).getAdId());
                }
            } else if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u5f00\u542f\u5355\u4e00\u7f13\u5b58\u6a21\u5f0f\uff0c\u7b2c\u4e00\u540d\u4e0d\u5728\u7f13\u5b58\u4e2d\uff0c\u7f13\u5b58\u4e0d\u6ee1");
            }
            return false;
        }
        final Set<Integer> newPlatformSet = new IdentitySet<>();
        synchronized (cacheListLocal) {
            // A top candidate cached twice also counts as full: its second match sets hasSecond.
            if (this.isMultiCacheMode() && cacheListLocal.size() >= 2 && this.cacheList.size() >= 2) {
                boolean hasFirst = false;
                boolean hasSecond = false;
                for (T instance : cacheListLocal) {
                    OptAdInfoInner instanceInfo = instance.getInnerInfo();
                    if (cacheList.get(0).getAdId() != null && cacheList.get(0).getAdId().equals(instanceInfo.getAdId())) {
                        if (hasFirst) {
                            hasSecond = true;
                        }
                        hasFirst = true;
                    }
                    if (cacheList.get(1).getAdId() != null && cacheList.get(1).getAdId().equals(instanceInfo.getAdId())) {
                        hasSecond = true;
                    }
                    if (hasFirst && hasSecond) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u975e\u5fc5\u8981\u4e0d\u8bf7\u6c42\uff0c\u5f85\u8bf7\u6c42\u5217\u8868\u524d\u4e24\u540d\uff0c\u6216\u8005\u4e24\u4e2a\u7b2c\u4e00\u540d\u5728\u7f13\u5b58\u91cc");
                        }
                        return true;
                    }
                }
            }
            int fullCount = 0;
            for (final T instance : cacheListLocal) {
                // Two cached instances priced at or above the top weighted price of cacheList make
                // the cache full. With an empty cacheList, topPrice stays -1.0 and any two
                // instances match.
                if (instance.getEcpm() >= topPrice) {
                    ++fullCount;
                }
                if (fullCount >= 2) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u68c0\u6d4b\u5e93\u5b58\uff0c\u5df2\u6ee1\uff0c\u540c\u4e00\u5e73\u53f0\u6709\u4e24\u4e2a");
                    }
                    return true;
                }
                // Keys are collected only until the loop returns, so an early return skips the
                // rest.
                newPlatformSet.add(this.getPlatformKey(instance));
            }
            // When every candidate is high priority, one cached instance is enough.
            if (!this.cacheList.isEmpty()) {
                boolean allHighPriority = true;
                for (final OptAdInfoInner infoItem : this.cacheList) {
                    if (!this.isHighPriorityAd(infoItem)) {
                        allHighPriority = false;
                        break;
                    }
                }
                if (allHighPriority && cacheListLocal.size() >= 1) {
                    return true;
                }
            }
        }
        final int cachePlatformCount = this.platformSet.size();
        // For example, candidate keys {1001, 5} and cached keys {1001, 5} give full; one platform
        // alone never counts through this test.
        if (newPlatformSet.size() >= cachePlatformCount && cachePlatformCount >= 2) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u68c0\u6d4b\u5e93\u5b58\uff0c\u5df2\u6ee1\uff0c\u6bcf\u4e2a\u5e73\u53f0\u5747\u6709\u4e00\u4e2a");
            }
            return true;
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull \u68c0\u6d4b\u5e93\u5b58\uff0c\u5e93\u5b58\u4e0d\u591f");
        }
        return false;
    }
    
    /**
     * Returns true when a second cached instance with platform id 4 is found, whether ready or
     * not.
     */
    public final boolean hasDuplicateAdmob() {
        final List<T> cacheListLocal = this.getAdCache().getCacheList(this.placementId);
        final Set<Integer> usedPlatforms = new IdentitySet<>();
        for (final T instance : cacheListLocal) {
            final int platformId = instance.getInnerInfo().getPlatformId();
            if (platformId != 4) {
                continue;
            }
            if (!usedPlatforms.contains(platformId)) {
                usedPlatforms.add(platformId);
                continue;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns true when a second ready instance with an already seen platform key is found;
     * non-ready instances are ignored.
     */
    public final boolean hasDuplicateNonBid() {
        final List<T> cacheListLocal = this.getAdCache().getCacheList(this.placementId);
        final Set<Integer> usedPlatforms = new IdentitySet<>();
        for (final T instance : cacheListLocal) {
            if (!instance.isReady()) {
                continue;
            }
            final int platformKey = this.getPlatformKey(instance);
            if (!usedPlatforms.contains(platformKey)) {
                usedPlatforms.add(platformKey);
            } else {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counts ready instances at or above the given eCPM.
     */
    public final double countAboveEcpm(final double ecpm) {
        final List<T> cacheListLocal = this.getAdCache().getCacheList(this.placementId);
        synchronized (cacheListLocal) {
            int count = 0;
            for (final T instance : cacheListLocal) {
                if (instance.isReady() && instance.getEcpm() >= ecpm) {
                    ++count;
                }
            }
            return count;
        }
    }
    
    /**
     * Platform ids 10, 24, 12, 22, 7, 23, 17 and 26 always count; platform 14 counts only for ad
     * types 2, 4 and 5, and platform 20 only for ad type 4.
     */
    public final boolean isHighPriorityAd(final OptAdInfoInner info) {
        return info != null && (info.getPlatformId() == 10 || info.getPlatformId() == 24 || info.getPlatformId() == 12 || info.getPlatformId() == 22 || info.getPlatformId() == 7 || info.getPlatformId() == 23 || info.getPlatformId() == 17 || info.getPlatformId() == 26 || (info.getPlatformId() == 14 && (info.getAdType() == 2 || info.getAdType() == 4 || info.getAdType() == 5)) || (info.getAdType() == 4 && info.getPlatformId() == 20));
    }
    
    /**
     * Load the bid when fewer than two ready instances reach its price, or when it beats the top
     * candidate's weighted price.
     */
    public final boolean needBidLoad(final double bidEcpm, final double adminEcpm) {
        return this.countAboveEcpm(bidEcpm) < 2.0 || bidEcpm > adminEcpm;
    }
    
    /**
     * In multi-cache mode with at least two cached instances, skips a candidate when two or more
     * cached instances price at or above its weight. For example, with cached 3.0 and 2.5, a
     * candidate at 2.0 is skipped but one at 2.8 is not.
     */
    public final boolean shouldSkipLoad(final OptAdInfoInner info) {
        if (info == null) {
            return true;
        }
        if (this.isMultiCacheMode()) {
            final List<T> cacheList = this.getAdCache().getCacheList(this.placementId);
            if (cacheList.size() >= 2) {
                int count = 0;
                for (final T instance : cacheList) {
                    if (info.getWeightEcpm() <= instance.getEcpm()) {
                        if (++count <= 1) {
                            continue;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    
    private void onStopWorkTimeout() {
        this.loadingFlag.set(false);
        this.loadCompleteFlag.set(true);
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] stopWork10s\u540e\u7ed3\u675f\u7011\u5e03\u6d41");
        }
    }
    
    /**
     * Clears working so no new loads or checks start, and cancels the keep-alive. Loads already
     * running finish, and the scheduled task releases the flags 10 seconds later unless a new
     * check cancels it first.
     */
    public void stopWork() {
        final long stopReleaseDelay = 10;
        // Scheduled before taking the lock, even when already stopped.
        this.stopFuture = TaskScheduler.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onStopWorkTimeout();
            }
        }, stopReleaseDelay, TimeUnit.SECONDS);
        synchronized (this.lock) {
            if (this.working) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] stopWork");
                }
                if (this.retryFuture != null) {
                    TaskScheduler.cancelTask(this.retryFuture);
                }
                this.retryFuture = null;
                this.working = false;
            }
        }
    }
    
    /**
     * Sets working and always queues a check, even when already working; isPending only chooses
     * the log line and whether the check may notify.
     */
    public void startWork(final boolean isPending) {
        synchronized (this.lock) {
            if (!this.working) {
                this.working = true;
            }
            if (isPending) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] \u5185\u90e8startWork");
                }
            } else if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] \u5916\u90e8startWork");
            }
            this.checkCacheAsync(isPending);
        }
    }
    
    /**
     * Called once per bid branch with the top bid's weighted eCPM and platform id, or -1.0 and -1
     * when there was no bid; dynamic-mode callbacks use it to set the platform-4 floor.
     */
    public interface BidCallback {
        void onBidResult(final double bidEcpm, final int platformId);
    }
}
