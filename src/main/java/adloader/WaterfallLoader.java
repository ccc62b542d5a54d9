/*
 * Fills a per-placement ad cache in waterfall fashion. checkCache is the entry point: it claims
 * the loading flag, reads the placement rule, and then picks one of three paths. If the cache is
 * already full, it ends the round. Otherwise it runs either a full load (fetch a list, build
 * groups, run a bid branch, sequential groups and an optional floor fallback) or a local fill
 * (rebid the current list and try it serially). Worker threads block on CountDownLatch objects
 * that the asynchronous load callbacks count down, and every round ends in finishAlgorithm, which
 * clears loading, reports to the listener and schedules the next check. startWork must run first,
 * since nearly every step returns early or releases its latch when started is false.
 */
package adloader;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.GroupData;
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
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adloader.AdConfigManager;
import app.cache.AdCache;
import app.config.FeatureFlags;

import ad.loader.AdLoadHelper;
import ad.loader.AdRuleFilter;

import ads.lifecycle.TaskScheduler;

import callback.AdLoadCallback;

import instance.AdInstance;

import core.AppContextHolder;

import bid.BidInfo;
import bid.BidStatus;

import extra.AdExtraInfo;

import model.AdInfo;

import stats.AdStatsReporter;

/**
 * Subclasses supply the cache manager and build each ad instance; this base class decides which
 * configured ads to try, in what order, and when to stop.
 */
public abstract class WaterfallLoader<T extends AdInstance<?>, R extends AdCache<T>> {

    public final String tag = WaterfallLoader.class.getSimpleName();
    public String placementId;
    public static final int strategyMode = ControllerData.STRATEGY_MODE_WATERFALL;
    /**
     * Freshness window for adList in milliseconds; needsFullLoad forces a full load once
     * lastRequestTime is older than this, e.g. a list fetched 61,000 ms ago with the default
     * 60,000.
     */
    public long cacheDuration = 60 * 1000L;
    public long lastRequestTime = 0;
    /**
     * Timer set by finishAlgorithm to run the next automatic check 30 seconds later; checkCache,
     * finishAlgorithm and stopWork cancel it before replacing or dropping it.
     */
    public RunnableScheduledFuture<?> refreshTask;
    public OptAdLoadListener listener;
    /**
     * Set by startWork and cleared by stopWork; loadInstances, startBidBranch and checkCache all
     * read it, so clearing it makes in-flight chains release their latches instead of loading
     * further ads.
     */
    public volatile boolean started = false;
    /**
     * Claimed with compareAndSet in checkCache and cleared in finishAlgorithm, so at most one
     * round per loader runs at a time.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * False from the moment a round is claimed until finishAlgorithm marks it done.
     */
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    public boolean autoRefresh;
    public int extraFlag;
    public long requestTime;
    public String adExtraKey;
    public AdExtraInfo adExtraInfo;

    public final UUID instanceId = UUID.randomUUID();

    /**
     * Counts manual checkCache calls rejected because a round was running; finishAlgorithm replays
     * them one per finished round.
     */
    public int pendingRetries = 0;
    /**
     * Reset at the start of each round and set by the first successful instance, so it means
     * "something loaded this round" and gates onAdLoadFirst and the success status.
     */
    public volatile boolean hasLoaded = false;
    public volatile OptAdInfoInner firstLoaded = null;
    public long firstLoadTime = 0L;

    public long loadStartTime = 0;

    /**
     * Target cache size compared by isCacheFull; the default of 1 is replaced by the rule's
     * setting whenever the rule has one.
     */
    public int cacheCount = 1;
    public boolean floorPreload = false;
    /**
     * Delay in seconds before the floor fallback request; 0 or less sends it immediately.
     */
    public int floorPreloadInterval = 0;
    /**
     * The ad held back from the last group for the separate fallback request; null when floor
     * preload is off or no group exists.
     */
    public OptAdInfoInner lastCandidate;

    /**
     * Count-1 latch that ends a round: the bid branch (full load) or the serial chain (local fill)
     * counts it down once, and the running worker waits on it.
     */
    public CountDownLatch globalLatch;
    /**
     * Sized to the current group; each single-ad chain in that group counts it down exactly once
     * when it ends.
     */
    public CountDownLatch groupLatch;
    public RunnableScheduledFuture<?> floorTask;
    /**
     * Non-bid ads grouped as in the rule and in rule order, limited to ads present in adList;
     * groups run one after another.
     */
    public final List<List<OptAdInfoInner>> groups = new ArrayList<>();
    /**
     * Working list of candidates for the current round; it is replaced on full loads and shrinks
     * as candidates fail, and some writers lock on the list itself.
     */
    public List<OptAdInfoInner> adList = new ArrayList<>();
    public List<OptAdInfoInner> bidList = new ArrayList<>();
    public List<OptAdInfoInner> nonBidList = new ArrayList<>();

    public abstract R getCacheManager();

    /**
     * Candidates that failed with error code -2009; startLocalFill puts them back into adList on
     * the next local fill.
     */
    public final List<OptAdInfoInner> retryList = new ArrayList<>();
    public volatile boolean anyLoaded = false;
    /**
     * Passed unchanged to every ad instance's load call.
     */
    public final Map<String, Object> extras = new HashMap<>();

    public WaterfallLoader(final String placementId) {
        this.placementId = placementId;
        // Lets the cache ask whether this loader is refilling: isRequesting answers true, and
        // schedules an automatic check, only while autoRefresh is on and the loader is started.
        getCacheManager().setRequestState(this.placementId, new AdCache.RequestState() {
            @Override
            public boolean isRequesting() {
                if (autoRefresh) {
                    if (started) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + placementId + "] 缓存被用，准备重新检查");
                        }
                        scheduleCheckCache(true);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void onStatus(AdDataSource adDataSource) {
    }

    /**
     * loadInstances passes a null callback here and attaches its own through setLoadCallback
     * before calling load.
     */
    public abstract T createAd(Context context, long requestTime, String extraKey, String placementId, OptAdInfoInner adInfo, AdLoadCallback callback);

    public boolean isWorking() {
        return this.started;
    }

    public void destroy() {
        // Only the listener is dropped; every listener call below checks for null, so later rounds
        // run silently unless stopWork is also called.
        this.listener = null;
    }

    public void putExtra(String key, Object obj) {
        this.extras.put(key, obj);
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public boolean isLoadComplete() {
        return this.loadComplete.get();
    }

    /**
     * Result of the full-load list request; the list is replaced and regrouped under the adList
     * lock, but loading starts outside it so the lock is not held across the blocking round.
     */
    private void onFullListLoaded(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> adInfoList) {
        synchronized (this.adList) {
            this.adList.clear();
            this.adList.addAll(adInfoList);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，获取加载列表成功");
            }
            if (this.adList.isEmpty()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，加载列表为空");
                }
                // Ends the round with hasLoaded still false from checkCache, so the listener
                // receives the failed no-ad status.
                finish(context, true);
                return;
            }
            buildGroups(rule);
        }
        AdStatsReporter.reportLoadStart(this.adExtraInfo);
        this.loadStartTime = System.currentTimeMillis();
        startLoad(context, rule);
    }

    /**
     * Decides by adList itself rather than by the result list passed in.
     */
    private void onLocalBidDone(Context context, List<OptAdInfoInner> result) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 局部加载，bid完成");
        }
        if (this.adList.isEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] 局部加载，bid完成，加载列表为空");
            }
            finish(context, true);
            return;
        }
        AdStatsReporter.reportLoadStart(this.adExtraInfo);
        this.loadStartTime = System.currentTimeMillis();
        startLocalLoad(context);
    }

    /**
     * In a full load, the bid chain is the one that counts down globalLatch, so an empty bid list
     * must release it here or runGlobalRequest would wait forever.
     */
    private void onBidBranchDone(Context context, List<OptAdInfoInner> result) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] bid分支，bid完成");
        }
        if (this.bidList.isEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid分支，bid完成，加载列表为空");
            }
            releaseLatch(context, false, false);
            return;
        }
        // Tries bid ads one at a time in list order until one loads or the cache fills, since
        // requireFree is true.
        loadInstances(context, this.bidList, true, false, false);
    }

    /**
     * The fallback chain runs with isFallback true, so it never counts down a latch and the round
     * does not wait for it.
     */
    private void onDelayedFallback(Context context, List<OptAdInfoInner> candidates) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 延迟开始兜底请求");
        }
        loadInstances(context, candidates, true, false, true);
    }

    public final void finish(Context context, boolean noticeCallback) {
        finishAlgorithm(context, noticeCallback, false);
    }

    /**
     * Any one condition is enough. An empty cache returns true at once, and so does a stale list,
     * a reload request from AdRuleFilter, or empty adList and retryList both.
     */
    public final boolean needsFullLoad(AdPlacementData.AdPlacementRule rule) {
        boolean needed = false;
        if (this.adList.isEmpty() && this.retryList.isEmpty()) {
            needed = true;
        }
        if (System.currentTimeMillis() - this.lastRequestTime > this.cacheDuration) {
            needed = true;
        }
        if (AdRuleFilter.shouldReload(this.placementId)) {
            needed = true;
        }
        if (getCacheManager().getCacheList(this.placementId).size() == 0) {
            return true;
        }
        return needed;
    }

    /**
     * The first non-null entry of adList counts as the winner, and every later entry with a bid
     * listener is told it lost to a higher bidder; for [A, null, B, C], B and C are reported
     * against A.
     */
    public final void reportLostBids() {
        if (!this.adList.isEmpty()) {
            OptAdInfoInner winner = null;
            int rank = 0;
            for (OptAdInfoInner ad : this.adList) {
                if (ad != null) {
                    if (rank == 0) {
                        winner = ad;
                    }
                    if (rank > 0) {
                        BidInfo bid = ad.getBidInfo();
                        if (!(bid == null || bid.getBidListener() == null)) {
                            bid.getBidListener().onBidLoss(ad, winner, BidStatus.LOST_TO_HIGHER_BIDDER);
                        }
                    }
                    rank++;
                }
            }
        }
    }

    public final void startBidBranch(Context context, AdPlacementData.AdPlacementRule rule) {
        // With no bid ads, or after stopWork, the global latch is released at once so the waiting
        // worker can proceed to finish the round.
        if (this.bidList.isEmpty() || !started) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid分支，无bid类型广告");
            }
            releaseLatch(context, false, false);
            return;
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] bid分支，开始bid");
        }
        AdLoadHelper.applyBidding(context, rule, this.bidList, result -> onBidBranchDone(context, result));
    }

    /**
     * runGlobalRequest blocks on latches, so it is moved off the main thread; on any other thread
     * it runs inline and blocks the caller.
     */
    public final void startLoad(Context context, AdPlacementData.AdPlacementRule rule) {
        if (!isMainThread()) {
            runGlobalRequest(context, rule);
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    WaterfallLoader.this.runGlobalRequest(context, rule);
                }
            };
            TaskScheduler.executeTask(task);
        }
    }

    /**
     * isRefresh is passed on as autoLoad, which keeps a rejected check from calling the listener
     * or adding a pending retry.
     */
    public void startWork(boolean isRefresh) {
        synchronized (this) {
            if (!this.started) {
                this.started = true;
            }
            if (isRefresh) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 内部startWork");
                }
            } else if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] 外部startWork");
            }
            scheduleCheckCache(isRefresh);
        }
    }

    public void scheduleCheckCache(boolean autoLoad) {
        // Uses the application context held by AppContextHolder because the scheduled check has no
        // caller context.
        final Context context = AppContextHolder.getInstance().getContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                WaterfallLoader.this.checkCache(context, autoLoad);
            }
        };
        TaskScheduler.executeTask(task);
    }

    public final void releaseLatch(Context context, boolean isGroup, boolean isBidOnly) {
        // Fallback chains never touch a latch; other chains count down groupLatch when they belong
        // to a group and globalLatch otherwise.
        if (!isBidOnly) {
            if (isGroup) {
                this.groupLatch.countDown();
            } else {
                this.globalLatch.countDown();
            }
        }
    }

    /**
     * Called once per round after the latches are released. When something loaded, autoRefresh is
     * on and the cache still has room, a new check is scheduled after finish has cleared loading,
     * so the new check can claim it through compareAndSet.
     */
    public final void onRoundFinished(Context context) {
        // Bid-loss reports go out before finish, so they cover adList as the round left it.
        reportLostBids();
        // After stopWork the round still ends and clears loading, but without the load-end report
        // or a listener callback.
        if (started) {
            AdStatsReporter.reportLoadEnd(System.currentTimeMillis() - this.loadStartTime, this.hasLoaded, this.adExtraInfo);
            finish(context, true);
        } else {
            finish(context, false);
        }
        if (this.hasLoaded && this.autoRefresh && !isCacheFull()) {
            scheduleCheckCache(true);
        }
    }

    /**
     * Bid ads (bidType 1) go to bidList and stay out of groups; non-bid ads go to nonBidList and
     * their group. With rule groups [[A(bid), B], [C, D]] and floor preload on, the result is
     * bidList [A], groups [[B], [C]] and lastCandidate D.
     */
    public final void buildGroups(AdPlacementData.AdPlacementRule rule) {
        this.bidList.clear();
        this.nonBidList.clear();
        this.groups.clear();
        this.lastCandidate = null;
        // Ads missing from adList are skipped, so ads that failed and were removed earlier are not
        // retried here.
        if (!(rule.getGroups() == null || rule.getGroups().isEmpty())) {
            for (GroupData group : rule.getGroups()) {
                if (!(group.getAdList() == null || group.getAdList().isEmpty())) {
                    List<OptAdInfoInner> groupAds = new ArrayList<>();
                    for (OptAdInfoInner ad : group.getAdList()) {
                        if (this.adList.contains(ad)) {
                            if (ad.getBidType() == 1) {
                                this.bidList.add(ad);
                            } else {
                                this.nonBidList.add(ad);
                                groupAds.add(ad);
                            }
                        }
                    }
                    if (!groupAds.isEmpty()) {
                        this.groups.add(groupAds);
                    }
                }
            }
        }
        // with floor preload the last ad of the last group is requested separately as the fallback
        if (this.floorPreload && !this.groups.isEmpty()) {
            List<OptAdInfoInner> lastGroup = this.groups.get(this.groups.size() - 1);
            if (!(lastGroup == null || lastGroup.isEmpty())) {
                this.lastCandidate = lastGroup.get(lastGroup.size() - 1);
                lastGroup.remove(this.lastCandidate);
            }
            // A last group that held only the fallback ad is dropped entirely, so the loop never
            // creates a zero-count group latch for it.
            if (lastGroup.isEmpty()) {
                this.groups.remove(lastGroup);
            }
        }
    }

    public final void runGlobalRequest(Context context, AdPlacementData.AdPlacementRule rule) {
        // Marks the list as freshly requested, which restarts the cacheDuration window checked by
        // needsFullLoad.
        this.lastRequestTime = System.currentTimeMillis();
        // The latch must exist before startBidBranch, which may count it down synchronously when
        // there are no bid ads.
        this.globalLatch = new CountDownLatch(1);
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 开始全局请求，先发起bid分支");
        }
        startBidBranch(context, rule);
        if (this.lastCandidate != null) {
            final List<OptAdInfoInner> candidates = new ArrayList<>();
            candidates.add(this.lastCandidate);
            if (this.floorTask != null) {
                // Only one fallback timer is kept; a pending one from a previous round is
                // cancelled before rescheduling.
                TaskScheduler.cancelTask(this.floorTask);
            }
            if (this.floorPreloadInterval > 0) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        WaterfallLoader.this.onDelayedFallback(context, candidates);
                    }
                };
                this.floorTask = TaskScheduler.scheduleTask(task, (long) this.floorPreloadInterval, TimeUnit.SECONDS);
            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 立即开始兜底请求");
                }
                loadInstances(context, candidates, true, false, true);
            }
        }
        // The whole group loop runs under the groups lock, which buildGroups does not take, and
        // the bid branch and fallback run alongside it.
        synchronized (this.groups) {
            int groupIndex = 0;
            Iterator<List<OptAdInfoInner>> it = this.groups.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                List<OptAdInfoInner> group = it.next();
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 第" + groupIndex + "组开始请求");
                }
                // Each ad in the group is requested as its own one-item list, so all of them load
                // in parallel. A failure ends only that ad's chain and counts the latch down once;
                // for a group of 3 the worker resumes after 3 chains end.
                this.groupLatch = new CountDownLatch(group.size());
                for (OptAdInfoInner ad : group) {
                    List<OptAdInfoInner> single = new ArrayList<>();
                    single.add(ad);
                    loadInstances(context, single, true, true, false);
                }
                try {
                    this.groupLatch.await();
                } catch (InterruptedException e) {
                    // Interruption is logged and the loop carries on as if the group had finished.
                    e.printStackTrace();
                }
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 第" + groupIndex + "组全部请求结束");
                }
                groupIndex++;
                // Checked only after a whole group ends, so a group that overfills the cache still
                // runs to completion before later groups are skipped.
                if (isCacheFull()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + this.placementId + "] 缓存满，跳出组循环");
                    }
                    break;
                }
            }
        }
        try {
            // Waits for the bid branch chain, which may still be running after all groups have
            // finished.
            this.globalLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        onRoundFinished(context);
    }

    /**
     * Same thread rule as startLoad: runLocalSerial blocks on globalLatch.
     */
    public final void startLocalLoad(Context context) {
        if (!isMainThread()) {
            runLocalSerial(context);
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    WaterfallLoader.this.runLocalSerial(context);
                }
            };
            TaskScheduler.executeTask(task);
        }
    }

    public final void runLocalSerial(Context context) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 开始局部串行");
        }
        this.globalLatch = new CountDownLatch(1);
        // adList itself is passed as the candidate list, so each failure shrinks adList. The chain
        // stops at the first success or once adList is empty, and with requireFree false it is not
        // cut short by a full cache.
        loadInstances(context, this.adList, false, false, false);
        try {
            this.globalLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 局部串行结束");
        }
        onRoundFinished(context);
    }

    /**
     * Only the head of candidates is tried per call. On failure, onInstanceResult removes it and
     * calls back here with the rest, so one call starts a serial chain that ends in exactly one
     * latch release unless the chain is a fallback.
     */
    public final void loadInstances(final Context context, final List<OptAdInfoInner> candidates, final boolean requireFree, final boolean skipGroupLatch, final boolean isFallback) {
        // After stopWork every pending chain ends here, which lets waiting workers finish the
        // round.
        if (candidates == null || candidates.isEmpty() || !started) {
            releaseLatch(context, skipGroupLatch, isFallback);
            return;
        }
        final OptAdInfoInner firstCandidate = candidates.get(0);
        if (requireFree && isCacheFull()) {
            releaseLatch(context, skipGroupLatch, isFallback);
            return;
        }
        // True only when the head has bid info whose reason is "not init"; the whole chain then
        // ends without trying the remaining candidates.
        if (!(firstCandidate.getBidInfo() == null || firstCandidate.getBidInfo().getReason() == null || !firstCandidate.getBidInfo().getReason().equals("not init"))) {
            releaseLatch(context, skipGroupLatch, isFallback);
            return;
        }
        // platform 20 takes its floor price from the ecpm of the cached ads
        if (firstCandidate.getPlatformId() == 20) {
            // With cached ecpm values [8.0, 5.0, 3.0] the floor is 5.0, the second entry; with a
            // single entry it is that entry's ecpm, and with an empty cache it stays 0.0.
            List cachedList = getCacheManager().getCacheList(this.placementId);
            double floorCpm = 0.0d;
            if (cachedList.size() > 1) {
                floorCpm = ((AdInstance) cachedList.get(1)).getEcpm();
            } else if (cachedList.size() > 0) {
                floorCpm = ((AdInstance) cachedList.get(0)).getEcpm();
            }
            firstCandidate.setCpmValueForFloor(floorCpm);
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 准备开始加载广告：" + firstCandidate.getInstanceId());
        }
        // Start time for the duration reported with the load result.
        final long startTime = System.currentTimeMillis();
        if (AppContextHolder.getInstance().isReportEnabled(firstCandidate.getPlatformId())) {
            AdStatsReporter.reportRequest(firstCandidate);
        }
        final T adInstance = createAd(context, this.requestTime, this.adExtraKey, this.placementId, firstCandidate, null);
        AdLoadCallback adLoadCallback = new AdLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadStateChanged(int errorCode) {
            }

            @Override
            public void onAdImpression(OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onBidResult(int state, OptAdInfoInner adInfo, ActualAd ad) {
                if (adInfo != null) {
                    BidInfo bid = adInfo.getBidInfo();
                    if (bid != null && bid.getBidListener() != null) {
                        if (candidates.size() > 1) {
                            bid.getBidListener().onBidWin(adInfo, candidates.get(1));
                        } else {
                            bid.getBidListener().onBidWin(adInfo, null);
                        }
                    }
                } else if (AppContextHolder.getInstance().isReportEnabled(firstCandidate.getPlatformId())) {
                    AdStatsReporter.reportBidResult(firstCandidate);
                }
            }

            @Override
            public void onAdLoaded(int stage, String traceId, OptAdInfoInner adInfo, ActualAd ad) {
                if (AppContextHolder.getInstance().isReportEnabled(adInfo.getPlatformId())) {
                    AdStatsReporter.reportResult(firstCandidate, System.currentTimeMillis() - startTime, true);
                }
                WaterfallLoader.this.onInstanceResult(context, adInfo, adInstance, candidates, true, requireFree, 0, 0, "", skipGroupLatch, isFallback);
            }

            @Override
            public void onAdLoadFailed(int adType, int errorCode, int errorSub, String errorText, String detail) {
                if (AppContextHolder.getInstance().isReportEnabled(firstCandidate.getPlatformId())) {
                    AdStatsReporter.reportResult(firstCandidate, System.currentTimeMillis() - startTime, false);
                }
                BidInfo bid = firstCandidate.getBidInfo();
                // Error code -2009 skips the loss notification; the same code later puts the
                // candidate on retryList.
                if (!(bid == null || bid.getBidListener() == null || errorCode == -2009)) {
                    if (candidates.size() > 1) {
                        bid.getBidListener().onBidLoss(firstCandidate, candidates.get(1), BidStatus.AD_LOAD_FAIL);
                    } else {
                        bid.getBidListener().onBidLoss(firstCandidate, null, BidStatus.AD_LOAD_FAIL);
                    }
                }
                WaterfallLoader.this.onInstanceResult(context, firstCandidate, null, candidates, false, requireFree, errorCode, errorSub, errorText, skipGroupLatch, isFallback);
            }

            @Override
            public void onBidPrice(double price, int interval) {
            }

            @Override
            public void onPriceUpdated(double price) {
            }

            @Override
            public void onAdRevenue(AdInfo adInfo, OptAdInfoInner optAdInfoInner, ActualAd ad) {
            }

            // puts the instance back into the cache
            @Override
            public void onAdRestored() {
                WaterfallLoader.this.getCacheManager().addAd(WaterfallLoader.this.placementId, adInstance);
            }

            @Override
            public void onAdShow(int state, OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onAdShowFailed(int state, OptAdInfoInner adInfo, ActualAd ad, int errorMain, int errorSub, String errorText) {
            }

            @Override
            public void onAdRewarded(int adType, OptAdInfoInner adInfo, ActualAd ad, int reason) {
            }

            @Override
            public void onAdClosed(OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onAdClicked(int stage, OptAdInfoInner adInfo, ActualAd ad) {
            }
        };
        // The callback is attached before load is called, so results from the load reach it.
        adInstance.setLoadCallback(adLoadCallback);
        adInstance.load(this.extras);
    }

    /**
     * On success the chain's latch is released. On failure the candidate leaves both adList and
     * candidates and the next head is tried. For [A, B], A failing leads to a call with [B], and B
     * failing empties the list and releases the latch.
     */
    public final void onInstanceResult(Context context, OptAdInfoInner candidate, T adInstance, List<OptAdInfoInner> candidates, boolean success, boolean requireFree, int errorCode, int errorSub, String errorText, boolean skipGroupLatch, boolean isFallback) {
        try {
            notifyInstanceLoad(context, candidate, adInstance, success, errorCode, errorSub, errorText);
            if (success) {
                releaseLatch(context, skipGroupLatch, isFallback);
            } else if (this.adList.contains(candidate) || candidates.contains(candidate)) {
                synchronized (this.adList) {
                    this.adList.remove(candidate);
                }
                candidates.remove(candidate);
                // Each failed candidate is queued at most once, however many times it fails.
                if (errorCode == -2009 && !this.retryList.contains(candidate)) {
                    this.retryList.add(candidate);
                }
                if (candidates.isEmpty()) {
                    releaseLatch(context, skipGroupLatch, isFallback);
                } else {
                    loadInstances(context, candidates, requireFree, skipGroupLatch, isFallback);
                }
            }
        } catch (Exception e) {
            releaseLatch(context, skipGroupLatch, isFallback);
        }
    }

    /**
     * Counts what the cache manager holds for this placement; with cacheCount 0 the cache always
     * counts as full.
     */
    public final boolean isCacheFull() {
        return getCacheManager().getCacheList(this.placementId).size() >= this.cacheCount;
    }

    /**
     * Feeds a result into the cache and the listener; the cache is pruned with removeInvalid after
     * every result, success or failure.
     */
    public final void notifyInstanceLoad(Context context, OptAdInfoInner adInfo, T adInstance, boolean success, int errorCode, int errorSub, String errorText) {
        if (success) {
            adInstance.setWeightEcpm(adInfo.getWeightEcpm());
            getCacheManager().addAd(this.placementId, adInstance);
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] 加载广告成功：" + adInfo.getInstanceId());
            }
            this.anyLoaded = true;
            // onAdLoadFirst fires before hasLoaded is set below, so only the first success of a
            // round triggers it.
            if (!this.hasLoaded && this.listener != null) {
                this.listener.onAdLoadFirst(adInstance.getActualAd().getInfo());
            }
            if (this.listener instanceof OptAdLoadExListener) {
                ((OptAdLoadExListener) this.listener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, adInstance.getActualAd().getInfo(), null);
            }
            this.hasLoaded = true;
            // Keeps the first success of the round and its time; checkCache resets both when a new
            // round is claimed.
            if (this.firstLoaded == null) {
                this.firstLoaded = adInfo;
                this.firstLoadTime = System.currentTimeMillis();
            }
        } else {
            if (this.listener instanceof OptAdLoadExListener) {
                OptAdInfo optAdInfo = new OptAdInfo();
                optAdInfo.setValueFromInner(adInfo);
                ((OptAdLoadExListener) this.listener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, optAdInfo, new OptAdError(errorCode, errorSub, errorText));
            }
            GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();
            // The toast appears only when the global config lists this ad's platform id among its
            // test-mode ids; length 1 is Toast.LENGTH_LONG.
            if (!(globalConfig == null || globalConfig.getTestModeAdnId() == null || !globalConfig.getTestModeAdnId().contains(adInfo.getPlatformId()))) {
                Toast.makeText(context, "type:" + adInfo.getAdType() + " platform:" + adInfo.getPlatformId() + " error:" + errorText, 1).show();
            }
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + this.placementId + "] 加载广告失败：" + adInfo.getInstanceId());
            }
        }
        getCacheManager().removeInvalid();
    }

    /**
     * Chains already in flight are not interrupted. Their next loadInstances call sees started
     * false and releases its latch, so the round still reaches finishAlgorithm.
     */
    public void stopWork() {
        synchronized (this) {
            if (this.started) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] stopWork");
                }
                if (this.refreshTask != null) {
                    TaskScheduler.cancelTask(this.refreshTask);
                }
                if (this.floorTask != null) {
                    TaskScheduler.cancelTask(this.floorTask);
                }
                this.refreshTask = null;
                this.started = false;
            }
        }
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Does nothing unless started. A rejected call from a manual caller (autoLoad false) notifies
     * the listener and queues a pending retry; automatic calls are dropped silently.
     */
    public void checkCache(Context context, boolean autoLoad) {
        // A full-cache finish stays silent only for automatic checks; every other ending notifies
        // the listener.
        boolean noticeCallback = true;
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 调用检查缓存方法checkCache[手动模式]");
        }
        if (this.started) {
            if (!this.loading.compareAndSet(false, true)) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 缓存模组检查缓存中断，在运行中");
                }
                if (!(this.listener == null || autoLoad)) {
                    this.listener.cannotConcurrencyLoadByPlacementIsLoading();
                }
                if (!autoLoad) {
                    this.pendingRetries++;
                }
            } else {
                // Per-round state is reset only after loading has been claimed, so a rejected call
                // cannot disturb the running round.
                this.loadComplete.set(false);
                if (this.refreshTask != null) {
                    TaskScheduler.cancelTask(this.refreshTask);
                }
                this.hasLoaded = false;
                this.firstLoaded = null;
                this.firstLoadTime = 0;
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 开始检测缓存");
                }
                try {
                    AdPlacementData.AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, this.placementId);
                    if (rule == null) {
                        finish(context, true);
                        return;
                    }
                    this.extraFlag = rule.getAdExtraInfo().getCacheCount();
                    this.adExtraKey = rule.getAdExtraInfo().getExtraKey();
                    this.adExtraInfo = rule.getAdExtraInfo();
                    // Without a setting block, cacheCount and the floor options keep their values
                    // from the previous round.
                    if (rule.getSetting() != null) {
                        this.cacheCount = rule.getSetting().getCacheCount();
                        this.floorPreload = rule.getSetting().getFloorPreload() == 1;
                        this.floorPreloadInterval = rule.getSetting().getFloorPreloadInterval();
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 检测配置，缓存个数：" + this.cacheCount);
                        }
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 检测配置，是否兜底：" + this.floorPreload);
                        }
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 检测配置，兜底间隔：" + this.floorPreloadInterval);
                        }
                    }
                    clearCacheState(context);
                    // Ends with forceSuccess true, so the listener gets the head of the cache as a
                    // success even though nothing loaded.
                    if (isCacheFull()) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 检测缓存时缓存已满，不进行加载，直接结束");
                        }
                        if (autoLoad) {
                            noticeCallback = false;
                        }
                        finishAlgorithm(context, noticeCallback, true);
                    } else if (needsFullLoad(rule)) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 缓存不满，需要完整加载");
                        }
                        startFullLoad(context, rule);
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + this.placementId + "] 缓存不满，需要局部加载补充");
                        }
                        startLocalFill(context, rule);
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + this.placementId + "] 算法流程报错：" + ThrowableLogHelper.exception(tr));
                    }
                    finish(context, true);
                }
            }
        }
    }

    /**
     * AdLoadHelper produces the candidate list asynchronously and hands it to onFullListLoaded.
     */
    public final void startFullLoad(Context context, AdPlacementData.AdPlacementRule rule) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，开始获取加载列表");
        }
        AdLoadHelper.loadRuleAds(context, rule, result -> onFullListLoaded(context, rule, result));
    }

    public final void startLocalFill(Context context, AdPlacementData.AdPlacementRule rule) {
        // Retry candidates rejoin adList without duplicates and the merged list is filtered again;
        // retryList is emptied so each queued failure is retried once per fill.
        if (!this.retryList.isEmpty()) {
            synchronized (this.adList) {
                for (OptAdInfoInner item : this.retryList) {
                    if (!this.adList.contains(item)) {
                        this.adList.add(item);
                    }
                }
                AdRuleFilter.filter(this.adList, false);
            }
            this.retryList.clear();
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 局部加载，开始bid");
        }
        // The local fill rebids the current adList and continues in onLocalBidDone.
        AdLoadHelper.applyBidding(context, rule, this.adList, result -> onLocalBidDone(context, result));
    }

    public final void clearCacheState(Context context) {
        getCacheManager().removeInvalid();
    }

    /**
     * With noticeCallback false nothing is reported, though loading and refresh scheduling happen
     * the same way.
     */
    public final void finishAlgorithm(Context context, boolean noticeCallback, boolean forceSuccess) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] 算法流程结束，结束");
        }
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + this.placementId + "] =========================");
        }
        // forceSuccess covers the full-cache path, where nothing loaded this round but the cache
        // already holds ads.
        boolean isSuccess = this.hasLoaded || forceSuccess;
        // loading is cleared before the listener is called, so a listener that starts a new load
        // from its callback is not rejected.
        this.loading.set(false);
        this.loadComplete.set(true);
        if (noticeCallback) {
            if (isSuccess) {
                List cachedList = getCacheManager().getCacheList(this.placementId);
                // Even a successful round reports the failed no-ad status if the cache is empty by
                // now.
                if (cachedList == null || cachedList.size() == 0) {
                    if (this.listener != null) {
                        this.listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                    }
                } else if (this.listener != null) {
                    // Reports the head of the cache, which need not be the ad loaded this round.
                    this.listener.onAdLoadEnd(OptStatus.STATUS_SUCCESS, ((AdInstance) cachedList.get(0)).getActualAd().getInfo(), null);
                }
            } else if (this.listener != null) {
                this.listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
            }
        }
        if (this.started) {
            if (this.refreshTask != null) {
                TaskScheduler.cancelTask(this.refreshTask);
            }
            // Pending manual retries take priority over the 30-second timer. With pendingRetries
            // 2, one manual check is scheduled and the count drops to 1; the timer returns only
            // once the count reaches 0 with autoRefresh on.
            if (!this.autoRefresh || this.pendingRetries != 0) {
                if (this.pendingRetries > 0) {
                    this.pendingRetries--;
                    if (this.pendingRetries < 0) {
                        this.pendingRetries = 0;
                    }
                    scheduleCheckCache(false);
                }
            } else {
                this.refreshTask = TaskScheduler.scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        WaterfallLoader.this.scheduleCheckCache(true);
                    }
                }, 30, TimeUnit.SECONDS);
            }
        }
        this.firstLoadTime = 0;
    }
}
