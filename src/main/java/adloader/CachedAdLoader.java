/*
 * Loads ads for one placement and keeps that placement's cache topped up. checkCache queues
 * checkCacheInternal on a TaskScheduler task, which reads the placement rule and either ends early
 * on a full cache, fetches a fresh list (onListFetched, groupCacheList, loadConcurrent) or refills
 * from the previous lists (loadLocalFill, loadLocalSerial). Each branch runs a chain through
 * loadOne, whose callback feeds handleLoadResult. That either counts concurrentLatch down or tries
 * the next entry, while the loading thread blocks on the latch. finishLocalLoad and finishFlow
 * then notify the listener and arrange retries. The flags working, checking and loadComplete gate
 * re-entry, and bits of binaryConfig from the rule switch bid mode, single-cache and the other
 * behaviours.
 */
package adloader;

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
import com.jalvator.ads.optBean.net.AdPlacementData.AdPlacementRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.loader.AdLoadHelper;
import ad.loader.AdRuleFilter;
import ads.lifecycle.TaskScheduler;
import app.adloader.AdConfigManager;
import app.cache.AdCache;
import app.config.FeatureFlags;
import bid.BidInfo;
import bid.BidStatus;
import callback.AdLoadCallback;
import collection.IdentitySet;
import core.AppContextHolder;
import ecpm.EcpmReporter;
import executor.TaskExecutor;
import extra.AdExtraInfo;
import extra.AdExtraPlatformInfo;
import model.AdInfo;
import instance.AdInstance;
import stats.AdStatsReporter;

/**
 * 功能：广告缓存加载调度抽象类
 *
 * @param <T> 缓存广告实例类型
 * @param <R> 缓存存储类型
 */
public abstract class CachedAdLoader<T extends AdInstance<?>, R extends AdCache<T>> {
    public static final int STRATEGY_MODE_MIX = ControllerData.STRATEGY_MODE_MIX;
    /**
     * When true, the cache's isRequesting probe triggers rechecks, finishLocalLoad may re-run
     * checkCache at once, finishFlow schedules a 30 s retry, preload mode is bypassed and refused
     * calls do not raise retryCount.
     */
    public boolean autoMode;
    public final String tag = CachedAdLoader.class.getSimpleName();
    /**
     * Next synthetic platform key given to platform-4 entries in dynamic mode; groupCacheList
     * resets it to 2001, so keys run 2001, 2002 and so on within one grouping.
     */
    public int nextBidPlatformId = 2001;
    /**
     * Current load list as fetched and filtered; index 0 is treated as the top candidate by
     * isCacheFull, startBid and cancelLostBids, and structural changes are made under
     * synchronized(cacheList).
     */
    public final List<OptAdInfoInner> cacheList = new ArrayList<>();
    /**
     * Entries whose load failed with code -2009; loadLocalFill merges them back into localList,
     * and while it is non-empty isCacheFull will not report full from the eCPM count test.
     */
    public final List<OptAdInfoInner> failedList = new ArrayList<>();
    /**
     * Entries of bid type 1 split out by groupCacheList; startBid bids on a copy of it.
     */
    public final List<OptAdInfoInner> bidList = new ArrayList<>();
    /**
     * Non-bid entries (in bid mode without platform 4) that loadLocalSerial loads one at a time;
     * failed entries are removed under synchronized(localList).
     */
    public final List<OptAdInfoInner> localList = new ArrayList<>();
    /**
     * Platform-4 entries separated in bid mode and flagged for a dynamic floor; loadOneAtEcpm,
     * loadAdmobAfterParallel and loadAdmobSupplement load from it.
     */
    public final List<OptAdInfoInner> admobList = new ArrayList<>();
    /**
     * Holds the last admobList entry when bid mode yields two or more; loadAdmobSupplement prefers
     * it, and its emptiness picks the 0.75 or 0.6 history factor in loadOne.
     */
    public final List<OptAdInfoInner> admobTopList = new ArrayList<>();
    /**
     * One list per platform key for the concurrent phase, keys in first-seen order and entries in
     * list order; entries that cannot beat the cache's best eCPM for their key are left out.
     */
    public final List<List<OptAdInfoInner>> groupedList = new ArrayList<>();
    /**
     * Every platform key seen in the load list, 1001 standing for bid entries; isCacheFull
     * compares the keys the cache covers against its size.
     */
    public final Set<Integer> platformSet = new IdentitySet<>();
    /**
     * Recreated for each phase with one count per branch; each branch releases one count, and the
     * loading thread waits on it before moving to the next step.
     */
    public CountDownLatch concurrentLatch;
    /**
     * One-count latch created when a platform-26 head loads in the concurrent bid phase;
     * TopOnWaitRunnable waits on it up to 9 s and the loadOne bid callbacks release it.
     */
    public CountDownLatch bidLatch;
    /**
     * Read into a local before each notice, so destroy nulling it between check and call is
     * tolerated.
     */
    public OptAdLoadListener loadListener;
    /**
     * Passed unchanged to createCachedAd for every instance.
     */
    public long requestTime;
    public String placement;
    public String extraId;
    public int cacheCount;
    public AdExtraInfo adExtraInfo;
    /**
     * Highest price reported through the loadOne bid callbacks; reset to 0.0 at the start of each
     * concurrent phase and read by TopOnWaitRunnable and customAssistMeta.
     */
    public Double metaBidEcpm;
    /**
     * Top bid price from the concurrent phase's startBid, set by ParallelLoadCallback (-1 when
     * there is no winner); the chained assignment starts both fields at 0.0.
     */
    public Double bidEcpm = metaBidEcpm = 0.0;
    /**
     * Milliseconds after loadStartTime beyond which needFullLoad insists on a full reload;
     * loadConcurrent resets both.
     */
    public long loadTimeout = 420000;
    public long loadStartTime = 0;
    public final Object lock = new Object();
    /**
     * Set by startWork and cleared by stopWork; once false, loadOne stops starting instances and
     * finishLocalLoad ends without notifying.
     */
    public volatile boolean working = false;
    /**
     * Admits one check at a time through compareAndSet; cleared by finishFlow, by finishLocalLoad
     * before an auto recheck, and by the 50 s and 10 s timeouts.
     */
    public final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * Cleared when a check starts and set again wherever checking is cleared; isLoadComplete
     * exposes it.
     */
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    public final UUID sessionId = UUID.randomUUID();
    public long startLoadTime = 0L;
    /**
     * 30 s auto-mode recheck scheduled by finishFlow; cancelled when a new check starts or work
     * stops.
     */
    public RunnableScheduledFuture<?> retryTask;
    /**
     * True once any instance loaded in the current check; reset when the check starts and read by
     * finishFlow to choose between a success and a no-ad notice.
     */
    public volatile boolean loadedSuccess = false;
    public volatile boolean hasLoaded = false;
    /**
     * First entry that loaded in the current check, with firstLoadTime; both are cleared when a
     * check starts.
     */
    public volatile OptAdInfoInner firstLoadedAd = null;
    public long firstLoadTime = 0L;
    /**
     * Instance id string of the last rule; a change forces a full reload in needFullLoad, which
     * then stores the new value.
     */
    public String instanceIds = "";
    public int nextFlag = 1;
    public int nextCount = 1;
    /**
     * Feature bits from the rule setting, read by the helpers near the end: bit 0
     * isSingleCacheMode, bit 1 clear isMultiCacheAllowed, bit 2 isDynamicPlatform, bit 3
     * isSingleCache, bit 4 isPreloadMode, bit 5 isBidMode, bit 6 isTransparentForAdmob.
     */
    public int binaryConfig = 0;
    /**
     * External checks refused while busy outside auto mode; finishFlow replays one per finish with
     * checkCache(false).
     */
    public int retryCount = 0;
    /**
     * True from construction until the first check passes the preload or cache-full step, so that
     * first check never stops early on a full cache.
     */
    public boolean initialCheck = false;
    /**
     * Receiver for a price from customAssistMeta; setTopOnCallback installs it with a 9 s timer,
     * and an instance starting to load withdraws it.
     */
    public AdDataSource topOnCallback = null;
    /**
     * 50 s guard for the current check, cancelled by finishFlow.
     */
    public RunnableScheduledFuture<?> timeoutTask;
    /**
     * 9 s timer from setTopOnCallback that answers the receiver through customAssistMeta.
     */
    public RunnableScheduledFuture<?> customAssistTask;
    /**
     * 10 s reset scheduled by stopWork; the next check cancels it before doing anything else.
     */
    public RunnableScheduledFuture<?> stopTask;
    /**
     * One map shared by every instance load; loadOne rewrites the transparent flag before each
     * load and putExtra adds other keys.
     */
    public final Map<String, Object> extras = new HashMap<>();
    /**
     * Main-looper handler used only to post rechecks from the isRequesting probe.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 抽象工厂方法：创建具体平台类型的缓存广告实例
     */
    public abstract T createCachedAd(Context context, long requestTime, String extraId, String placement, OptAdInfoInner adInfo, AdLoadCallback callback);

    /**
     * 抽象方法：获取缓存存储
     */
    public abstract R getCacheStore();

    /**
     * 竞价回调
     */
    public interface BidCallback {
        /**
         * price is the bid winner's weight eCPM and platformId its platform, or -1 and -1 when
         * bidding produced no winner.
         */
        void onBid(double price, int platformId);
    }

    /**
     * getCacheStore is called from this constructor, before any subclass field initialisers run,
     * so a subclass's getCacheStore must work without its own fields.
     */
    public CachedAdLoader(String placement) {
        this.initialCheck = true;
        this.placement = placement;
        getCacheStore().setRequestState(placement, new AdCache.RequestState() {
            @Override
            public boolean isRequesting() {
                // While auto mode is on and working, every probe reports a request in progress and
                // posts a timer recheck (ignoreTimer true) to the main thread; checkCache then
                // moves the work off it.
                if (autoMode && working) {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[" + placement + "] 缓存被用，准备重新检查");
                            }
                            checkCache(true);
                        }
                    });

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 发起检查缓存：入口方法，发起加载流程
     */
    public void checkCache(final boolean ignoreTimer) {
        // The context is read on the calling thread and captured by the queued task.
        Context context = AppContextHolder.getInstance().getContext();

        TaskScheduler.executeTask(new Runnable() {
            @Override
            public void run() {
                checkCacheInternal(context, ignoreTimer);
            }
        });
    }

    /**
     * 加载流程入口：推送缓存状态、创建超时任务、拉取配置加载列表
     */
    public void checkCacheInternal(Context context, boolean ignoreTimer) {
        // Cancelling a pending stop reset first keeps onStopWorkTimeout from clearing checking and
        // loadComplete under a check that starts now.
        if (stopTask != null) {
            TaskScheduler.cancelTask(stopTask);
        }

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 调用检查缓存方法checkCache[自动模式]");
        }

        // 检查是否可以开始新的检查
        if (working && checking.compareAndSet(false, true)) {
            // 重置加载完成标志
            loadComplete.set(false);

            // 取消之前的重试任务
            if (retryTask != null) {
                TaskScheduler.cancelTask(retryTask);
            }

            // 取消之前的定时器
            if (timeoutTask != null) {
                TaskScheduler.cancelTask(timeoutTask);
            }

            // 启动新的定时器
            timeoutTask = TaskScheduler.scheduleTask(() -> onCheckTimeout(), 50, TimeUnit.SECONDS);

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 开始检测缓存");
            }

            // Per-check results are cleared before the rule is read; notifyResult sets them again
            // as instances load.
            loadedSuccess = false;
            firstLoadedAd = null;
            firstLoadTime = 0L;

            // 获取广告配置并发起加载
            try {
                // 获取配置
                AdPlacementRule rule = AdConfigManager.getInstance().getPlacementRule(context, this.placement);
                // loadedSuccess was just cleared, so ending here gives the listener a no-ad
                // notice, while finishFlow still arranges any retry.
                if (rule == null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] 获取配置异常");
                    }

                    finishWithResult(context, true);
                    return;
                }

                // These are refreshed on every check; extraId goes to each created instance and
                // adExtraInfo to the load start and end reports.
                cacheCount = rule.getAdExtraInfo().getCacheCount();
                extraId = rule.getAdExtraInfo().getExtraKey();
                adExtraInfo = rule.getAdExtraInfo();

                // Without a setting, binaryConfig keeps the previous rule's bits; initially 0,
                // which turns every feature off and allows multi-cache.
                if (rule.getSetting() != null) {
                    binaryConfig = rule.getSetting().getBinaryConfig();
                }

                // Drops invalid instances before fullness is judged.
                clearCacheState(context);

                // 预加载模式
                if (isPreloadMode() && !autoMode && !ignoreTimer) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] 预载模式");
                    }

                    // Preload mode applies only to external calls outside auto mode and always
                    // fetches a full list, skipping the cache-full shortcut.
                    initialCheck = false;
                    loadRuleAds(context, rule);
                    return;
                }

                // The first check after construction never takes this shortcut. With ignoreTimer false the
                // caller gets a success notice built from the current cache (forceLoad), and no
                // loading starts.
                if (isCacheFull() && !initialCheck) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] 检测缓存时缓存已满，不进行加载，直接结束");
                    }

                    // If the cache has emptied by the time the posted notice runs,
                    // notifyLoadSuccessFromCache reports no ad instead; retry scheduling in
                    // finishFlow still happens.
                    finishFlow(context, !ignoreTimer, true);
                    return;

                }

                // From the second check on, a full cache can end a check early.
                initialCheck = false;

                // 检测是否需要完整加载
                if (needFullLoad(rule)) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] 缓存不满，需要完整加载");
                    }
                    // The list arrives asynchronously; the flow continues in onListFetched.
                    loadRuleAds(context, rule);
                } else {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] 缓存不满，需要局部加载补充");
                    }
                    // A partial load reuses localList and bidList from the last grouping plus any
                    // -2009 failures.
                    loadLocalFill(context, rule);
                }

            } catch (Throwable e) {
                // A throw while reading the rule or starting a load ends the check through
                // finishFlow, which clears checking so later checks can run.
                e.printStackTrace();

                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 算法流程报错：" + ThrowableLogHelper.exception(e));
                }

                finishWithResult(context, true);
            }

        } else if (working) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 缓存模组检查缓存中断，在运行中");
            }

            // Only external calls (ignoreTimer false) are told the placement is busy; timer rechecks are
            // dropped silently.
            if (!ignoreTimer) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConcurrentLoading();
                    }
                });
            }

            // Each such refusal is replayed later, one per finishFlow call.
            if (!ignoreTimer && !autoMode) {
                retryCount++;
            }
        }
    }

    /**
     * 判断是否需要完整加载
     */
    public final boolean needFullLoad(AdPlacementRule rule) {
        // Any single condition below forces a full reload; if none holds, the partial path refills
        // from localList.
        boolean full = false;

        if (failedList.isEmpty() && localList.isEmpty()) {
            full = true;
        }

        if (isSingleCacheMode()) {
            full = true;
        }

        // loadStartTime is 0 until loadConcurrent first runs, so before that this test is true;
        // otherwise a full load started 500000 ms ago exceeds 420000 and forces another.
        if (System.currentTimeMillis() - loadStartTime > loadTimeout) {
            full = true;
        }

        if (AdRuleFilter.shouldReload(placement)) {
            full = true;
        }

        if (getCacheStore().getCacheList(placement).size() == 0) {
            full = true;
        }

        // A null id string from the rule is stored as "", which never equals null, so such a rule
        // forces a full reload on every check.
        if (instanceIds != null && !instanceIds.equals(rule.getInstanceIds())) {
            full = true;

            if (rule.getInstanceIds() == null) {
                instanceIds = "";

            } else {
                instanceIds = rule.getInstanceIds();
            }
        }

        return full;
    }

    /**
     * 拉取加载列表
     */
    public final void loadRuleAds(Context context, AdPlacementRule rule) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 完整加载，开始获取加载列表");
        }

        // Nothing further runs on this thread after the request; the callback carries the flow on.
        AdLoadHelper.loadRuleAds(context, rule, list -> onListFetched(context, rule, list));
    }

    /**
     * 局部加载补充：把失败列表合并回非Bid列表后串行加载
     */
    public final void loadLocalFill(Context context, AdPlacementRule rule) {
        // -2009 failures are merged into localList without duplicates and re-filtered under its
        // lock, then failedList is emptied so each failure is retried once per merge.
        if (!failedList.isEmpty()) {
            synchronized (localList) {
                for (OptAdInfoInner item : failedList) {
                    if (!localList.contains(item)) {
                        localList.add(item);
                    }
                }
                AdRuleFilter.filter(localList, isBidMode());
            }

            failedList.clear();
        } else {
            synchronized (localList) {
                AdRuleFilter.filter(localList, isBidMode());
            }
        }

        // With neither local nor bid entries there is nothing to load, and the check ends with a
        // no-ad notice.
        if (localList.isEmpty() && bidList.isEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 局部加载，没有可用的广告list");
            }
            finishWithResult(context, true);
            return;
        }

        // 设置索引并开始串行加载
        int i = 0;
        // Entries are renumbered by their cacheList position, as in onListFetched.
        for (OptAdInfoInner ad : cacheList) {
            ad.setIndex(i);
            i++;
        }

        AdStatsReporter.reportLoadStart(adExtraInfo);
        // Start time for the duration reported by finishLocalLoad.
        startLoadTime = System.currentTimeMillis();
        runSerial(context, rule);
    }

    /**
     * 加载列表获取完成：分组后开始全局并发加载
     */
    private void onListFetched(Context context, AdPlacementRule rule, List<OptAdInfoInner> list) {
        // The list is replaced and regrouped under the cacheList lock, which startBid and
        // isCacheFull also take, so they do not see a half-built list.
        synchronized (cacheList) {
            // A fresh list supersedes earlier -2009 failures.
            failedList.clear();
            cacheList.clear();
            cacheList.addAll(list);

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 完整加载，获取加载列表成功");
            }

            if (cacheList.isEmpty()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 完整加载，加载列表为空");
                }
                finishWithResult(context, true);
                return;
            }

            // 设置索引
            int i = 0;
            for (OptAdInfoInner ad : cacheList) {
                ad.setIndex(i);
                i++;
            }

            // Rebuilds groupedList, bidList, localList, admobList and admobTopList from the new
            // list.
            groupCacheList();
        }

        AdStatsReporter.reportLoadStart(adExtraInfo);
        startLoadTime = System.currentTimeMillis();
        // Blocks until the concurrent and any serial phase finish when called off the main thread.
        runConcurrent(context, rule);
    }

    /**
     * Posted through TaskExecutor when an external check finds the placement busy.
     */
    private void notifyConcurrentLoading() {
        OptAdLoadListener listener = this.loadListener;
        if (listener != null) {
            listener.cannotConcurrencyLoadByPlacementIsLoading();
        }
    }

    /**
     * Runs 50 s after a check starts unless finishFlow cancels it; it only resets the two flags,
     * so chains already loading keep running.
     */
    private void onCheckTimeout() {
        checking.set(false);
        loadComplete.set(true);

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 50s后直接结束瀑布流");
        }
    }

    /**
     * 重试：重新检查缓存
     */
    private void onRetryTimeout() {
        // Fires 30 s after an auto-mode finish; as a timer check it skips the preload branch and
        // is never told the placement is busy.
        checkCache(true);
    }

    /**
     * 加载结果通知：成功写缓存并通知，失败通知并在测试模式下Toast
     */
    public final void notifyResult(Context context, OptAdInfoInner ad, T content, boolean success, int errorCode, int retryCount, String errorMsg) {
        if (success) {
            if (ad.getBidType() == 0) {
                // 非Bid且非Admob的广告写入权重后的ecpm
                if (ad.getPlatformId() != 4) {
                    content.setWeightEcpm(ad.getWeightEcpm());
                }
            }

            // content is the instance created in loadOne and is non-null on the success path.
            getCacheStore().addAd(placement, content);

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 加载广告成功：" + ad.getInstanceId());
            }

            hasLoaded = true;
            // Only the first success of a check posts onAdLoadFirst; loadedSuccess is set further
            // down, after the posts.
            if (!loadedSuccess) {
                final OptAdInfo adInfo = content.getActualAd().getInfo();

                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFirstLoad(adInfo);
                    }
                });
            }

            // Extended listeners also receive a per-instance success notice.
            if (loadListener instanceof OptAdLoadExListener) {
                final OptAdInfo adInfo = content.getActualAd().getInfo();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInstanceSuccess(adInfo);
                    }
                });
            }

            loadedSuccess = true;
            // Records the first entry and time that loaded in this check.
            if (firstLoadedAd == null) {
                firstLoadedAd = ad;
                firstLoadTime = System.currentTimeMillis();
            }

        } else {
            // No instance exists on failure, so the notice is built from the list entry and its
            // values are copied into finals for the posted task.
            if (loadListener instanceof OptAdLoadExListener) {
                OptAdInfo adInfo = new OptAdInfo();
                adInfo.setValueFromInner(ad);

                final OptAdInfo adInfo2 = adInfo;
                final int errorCode2 = errorCode;
                final int retryCount2 = retryCount;
                final String errorMsg2 = errorMsg;

                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInstanceFailed(adInfo2, errorCode2, retryCount2, errorMsg2);
                    }
                });
            }

            // When the failing platform id is in the global config's test-mode list, a long toast
            // shows the ad type, platform and error message.
            GlobalConfig config = AdConfigManager.getInstance().getGlobalConfig();
            if (config != null && config.getTestModeAdnId() != null && config.getTestModeAdnId().contains(ad.getPlatformId())) {
                Toast.makeText(context, "type:" + ad.getAdType() + " platform:" + ad.getPlatformId() + " error:" + errorMsg, Toast.LENGTH_LONG).show();
            }

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 加载广告失败：" + ad.getInstanceId());
            }
        }

        // Invalid instances are pruned after every result, success or failure.
        getCacheStore().removeInvalid();
    }

    /**
     * 竞价处理：拿到分支最高ECPM → 过滤Bid广告 → 对比缓存TopECPM → 补充Bid加载或直接放行
     */
    public final void startBid(Context context, AdPlacementRule rule, BidCallback callback) {
        // Each path below either calls callback.onBid and counts concurrentLatch down once, or
        // hands that count to a loadOne chain that releases it when it ends.
        if (!bidList.isEmpty() && working) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] Bid 前Bid列表：" + AdLoadHelper.joinInstanceIds(bidList));
            }

            // Bidding runs on a copy; afterwards the copy is read back, an empty copy meaning no
            // bidder remained, while bidList itself is left as it was.
            final List<OptAdInfoInner> bidListSnapshot = new ArrayList<>(bidList);

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] bid分支，开始bid");
            }

            AdLoadHelper.applyBidding(context, rule, bidListSnapshot, bidResult -> {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] bid分支，bid完成");
                }

                // bid列表为空
                if (bidListSnapshot.isEmpty()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] bid分支，bid完成，加载列表为空");
                    }

                    // 移除已有的Bid广告
                    synchronized (cacheList) {
                        // No bidder remained, so every bid entry leaves the load list.
                        Iterator<OptAdInfoInner> iterator = cacheList.iterator();
                        while (iterator.hasNext()) {
                            OptAdInfoInner ad = iterator.next();
                            if (ad.getBidType() != 0) {
                                iterator.remove();
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onBid(-1, -1);
                    }

                    countDownConcurrent(context);
                } else {
                    // Bid entries not in the result are removed, new ones are appended without
                    // duplicates, and the list is re-filtered before its head is read below.
                    synchronized (cacheList) {
                        // 移除不在竞价结果中的Bid广告
                        Iterator<OptAdInfoInner> iterator = cacheList.iterator();
                        while (iterator.hasNext()) {
                            OptAdInfoInner ad = iterator.next();
                            if (ad.getBidType() != 0 && !bidListSnapshot.contains(ad)) {
                                iterator.remove();
                            }
                        }

                        // 添加新获取的Bid广告
                        for (OptAdInfoInner ad : bidListSnapshot) {
                            if (!cacheList.contains(ad)) {
                                cacheList.add(ad);
                            }
                        }

                        AdRuleFilter.filter(cacheList, isBidMode());
                    }

                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] Bid 后总列表：" + AdLoadHelper.joinInstanceIds(cacheList));
                    }

                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] Bid 后Bid列表：" + AdLoadHelper.joinInstanceIds(bidListSnapshot));
                    }

                    if (callback != null) {
                        // The head of the result is reported as the winning price; e.g. a head
                        // with weight eCPM 3.2 on platform 15 reports (3.2, 15).
                        callback.onBid(bidListSnapshot.get(0).getWeightEcpm(), bidListSnapshot.get(0).getPlatformId());
                    }

                    // 判定是否需要执行Bid加载
                    if (shouldBidLoad(bidListSnapshot.get(0).getWeightEcpm(), cacheList.get(0).getWeightEcpm())) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + placement + "] Bid 需要执行Bid类型加载并缓存");
                        }
                        // The winner loads with bidEcpm -1, downCount false (no cache-floor skip)
                        // and isInit true, which marks the instance as allowed to retry.
                        loadOne(context, bidListSnapshot, -1, false, true);
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + placement + "] Bid 不 需要执行Bid类型加载并缓存 线程结束");
                        }

                        // The cache already covers this price, so the branch ends here.
                        countDownConcurrent(context);
                    }
                }
            });
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] bid分支，无bid类型广告");
            }

            // No bid branch ran, yet the callback still fires with -1 so its platform-4 logic and
            // latch count proceed.
            if (callback != null) {
                callback.onBid(-1, -1);
            }
            countDownConcurrent(context);
        }
    }

    /**
     * 在后台线程执行全局并发加载
     */
    public final void runConcurrent(Context context, AdPlacementRule rule) {
        // The load phases block on latches, so a main-thread call is moved to a background task;
        // any other thread runs the phase inline and blocks until it ends.
        if (!isMainThread()) {
            loadConcurrent(context, rule);
        } else {
            TaskScheduler.executeTask(new Runnable() {
                @Override
                public void run() {
                    loadConcurrent(context, rule);
                }
            });
        }
    }

    /**
     * ecpm becomes loadOne's bidEcpm, which in bid mode sets the base of the platform-4 dynamic
     * floor.
     */
    public final void loadOneAtEcpm(Context context, AdPlacementRule rule, double ecpm) {
        loadOne(context, admobList, ecpm, false, false);
    }

    /**
     * 全局并发加载：Topon优先，再Bid分支和其他平台，结束后按库存决定是否串行补充
     */
    public final void loadConcurrent(Context context, AdPlacementRule rule) {
        // A full concurrent load restarts the 420000 ms window used by needFullLoad.
        this.loadTimeout = 420000L;
        this.loadStartTime = System.currentTimeMillis();

        // Shared with ParallelLoadCallback; TopOnWaitRunnable sets it when it makes the early
        // platform-4 request, and the late request below is then skipped.
        final boolean[] adminhandled = {false};

        // One count per group and one for the bid branch, plus one in bid mode for the platform-4
        // slot that ParallelLoadCallback or TopOnWaitRunnable releases; e.g. three groups in bid
        // mode give 5.
        int plataformSize = groupedList.size() + 1;// 常规 + bid

        if (isBidMode()) {
            plataformSize += 1;
        }

        // groupedList.size() + 1 is at least 1, so this block always runs.
        if (plataformSize > 0) {
            // Reset so the platform-26 bid callbacks of this phase start from zero.
            metaBidEcpm = 0.0;
            concurrentLatch = new CountDownLatch(plataformSize);

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 开始全局并发，bid分支");
            }

            // topon平台优先加载
            for (List<OptAdInfoInner> innerList : groupedList) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 开始全局并发，非bid分支，Topon优先");
                }

                // The platform-26 group starts before startBid, so in bid mode its bidLatch is
                // created before any TopOnWaitRunnable can look for it; the second loop skips it.
                if (innerList != null && !innerList.isEmpty() && innerList.get(0).getPlatformId() == 26) {
                    loadOne(context, innerList, -1, true, false);
                    break;
                }
            }

            // Cleared before bidding; ParallelLoadCallback stores the new price.
            bidEcpm = 0.0;
            startBid(context, rule, new ParallelLoadCallback(this, adminhandled, context, rule));

            // 非topon平台加载
            for (List<OptAdInfoInner> innerList : groupedList) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 开始全局并发，非bid分支，非Topon");
                }
                // Null or empty groups still go to loadOne, which releases their count at once and
                // keeps the latch balanced.
                if (innerList == null || innerList.isEmpty() || innerList.get(0).getPlatformId() != 26) {
                    loadOne(context, innerList, -1, true, false);
                }
            }

            try {
                // Waits for every branch; an interrupt is logged and the flow continues as if all
                // had finished.
                concurrentLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // bid模式下，并行阶段未前置请求Admob时后置请求
        if (isBidMode() && !adminhandled[0]) {
            // The late platform-4 request runs only when no early one was made and the cache does
            // not already hold two platform-4 instances.
            if (hasDuplicateAdmob()) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "] 并行阶段后置非Bid类型Admob平台有两个了，Pass");
                }

            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "] 并行阶段后置请求Admob，开始");
                }

                // Installs its own one-count latch and waits on it before returning.
                loadAdmobAfterParallel(context, rule);

                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "] 并行阶段后置请求Admob，结束");
                }
            }
        }

        if (FeatureFlags.enabled) {
            AdLog.d("admob动态底价", "[" + placement + "] 并行阶段结束");
        }

        // A full cache ends the check; otherwise the serial phase follows on this same thread.
        if (isCacheFull()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 全局并发结束，库存够了或者非auto，结束");
            }

            finishLocalLoad(context);
        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 全局并发结束，库存不够，开始串行(bid独立)");
            }

            runSerial(context, rule);
        }
    }

    /**
     * Key for counting cache coverage: the platform id, the stored synthetic index for platform-4
     * entries in dynamic mode, and 1001 for any bid-type entry with bid info; e.g. a dynamic
     * platform-4 entry with index 2002 keys as 2002, or 1001 if it bids.
     */
    public final int platformKey(T element) {
        OptAdInfoInner adInfo = element.getInnerInfo();
        int key = adInfo.getPlatformId();

        if (isDynamicPlatform() && key == 4) {
            if (adInfo.getAdExtraPlatformInfo() != null) {
                key =  adInfo.getAdExtraPlatformInfo().getPlatformIndex();
            }
        }

        if (adInfo.getBidInfo() != null && adInfo.getBidType() != 0) {
            key = 1001;
        }

        return key;
    }

    /**
     * 分组缓存广告列表
     */
    public final void groupCacheList() {
        // An empty list returns before anything is cleared, leaving the previous groups and lists
        // in place.
        if (cacheList.isEmpty()) {
            return;
        }

        // 缓存中各平台的最高ecpm
        Map<Integer, Double> map = new HashMap<>();
        // First pass: the highest eCPM held in the cache for each platform key, the bar that list
        // entries must beat to be grouped.
        final List<T> dumpList = getCacheStore().getCacheList(placement);
        synchronized (dumpList) {
            for (T element : dumpList) {
                int key = platformKey(element);

                double value = element.getEcpm();
                if (map.containsKey(key)) {
                    Double temp = map.get(key);
                    if (temp != null && value > temp) {
                        map.put(key, value);
                    }
                } else {
                    map.put(key, value);
                }
            }
        }

        // The synthetic key counter and every derived list are rebuilt from scratch.
        nextBidPlatformId = 2001;
        groupedList.clear();
        platformSet.clear();
        bidList.clear();
        localList.clear();
        admobList.clear();
        admobTopList.clear();

        Map<Integer, Integer> platformIndex = new HashMap<>();
        int nextIndex = 0;
        synchronized (cacheList) {
            // Bid type 1 entries go only to bidList and platformSet; all others are sorted by mode
            // below.
            for (OptAdInfoInner adInfo : new ArrayList<>(cacheList)) {
                if (adInfo == null) {
                    continue;
                }

                // 检查是否有竞价类型
                if (adInfo.getBidType() == 1) {
                    platformSet.add(1001);
                    bidList.add(adInfo);
                    continue;
                }

                int bidPlatform = 0;
                // Outside bid mode all entries go to localList, and platform-4 entries may receive
                // a fresh synthetic key from computeBidPlatformId.
                if (!isBidMode()) {
                    localList.add(adInfo);
                    bidPlatform = computeBidPlatformId(adInfo);
                } else {
                    // In bid mode platform-4 entries go to admobList with the dynamic floor flag
                    // and never into a group; the rest go to localList.
                    bidPlatform = adInfo.getPlatformId();
                    if (bidPlatform == 4) {
                        adInfo.setAdmobDynamicFloor(true);
                        admobList.add(adInfo);

                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "[" + placement + "] 分离Admob，id:" + adInfo.getAdId());
                        }

                    } else {
                        localList.add(adInfo);
                    }
                }

                platformSet.add(bidPlatform);
                // An entry not above the cache's best for its key is not grouped, e.g. cache best
                // 2.0 for key 15 drops an entry at 2.0 but keeps one at 2.5; it still counts in
                // platformSet and stays in localList.
                if (map.containsKey(bidPlatform)) {
                    Double cThreshold = map.get(bidPlatform);
                    if (cThreshold != null && adInfo.getWeightEcpm() <= cThreshold) {
                        continue;
                    }
                }

                // The first entry of a new key opens a group at the next index; later entries join
                // that group in list order.
                if (bidPlatform != 4 || !isBidMode()) {
                    if (!platformIndex.containsKey(bidPlatform)) {
                        platformIndex.put(bidPlatform, nextIndex);
                        List<OptAdInfoInner> cList = new ArrayList<>();
                        groupedList.add(cList);
                        cList.add(adInfo);
                        nextIndex++;
                    } else {
                        Integer groupIdx = platformIndex.get(bidPlatform);
                        if (groupIdx != null && groupIdx < groupedList.size()) {
                            groupedList.get(groupIdx).add(adInfo);
                        }
                    }
                }
            }

            if (isBidMode()) {
                // 多于一个Admob时，取列表最后一个
                if (admobList.size() > 1) {
                    admobTopList.add(admobList.get(admobList.size() - 1));
                }
            }
        }
    }

    /**
     * Outside dynamic mode the raw id is returned. Inside it, each platform-4 entry gets the next
     * synthetic key and stores it in its extra info, so platformKey maps its cached instance to
     * the same key; three such entries get 2001, 2002 and 2003.
     */
    public final int computeBidPlatformId(OptAdInfoInner adInfo) {
        int bidPlatform = adInfo.getPlatformId();
        if (isDynamicPlatform() && bidPlatform == 4) {
            if (adInfo.getAdExtraPlatformInfo() == null) {
                adInfo.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }

            bidPlatform = nextBidPlatformId;
            adInfo.getAdExtraPlatformInfo().setPlatformIndex(nextBidPlatformId);

            nextBidPlatformId++;
        }

        return bidPlatform;
    }

    /**
     * 并行阶段后置请求Admob
     */
    public final void loadAdmobAfterParallel(Context context, AdPlacementRule rule) {
        // 设置请求数量
        concurrentLatch = new CountDownLatch(1);

        // The platform-4 chain releases the one-count latch when it ends, and this thread waits
        // for it.
        loadOne(context, admobList, -1, false, false);

        try {
            concurrentLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    /**
     * 链式调度请求加载
     */
    public final void loadOne(Context context, List<OptAdInfoInner> fromList, double bidEcpm, boolean downCount, boolean isInit) {
        // Early exits release the branch's latch count at once, so nothing is loaded and the
        // waiting thread is not held.
        if (fromList == null || fromList.isEmpty() || !working) {
            countDownConcurrent(context);
            return;
        }

        boolean usedHistory = false;
        // Only the head is loaded here; on failure handleLoadResult removes it and calls loadOne
        // again for the new head.
        final OptAdInfoInner headAdInfo = fromList.get(0);

        // 低于缓存直接退出
        if (downCount && isLowerThanCache(headAdInfo)) {
            // With downCount (the concurrent groups), a head that two cached instances already
            // match or beat is skipped; see isLowerThanCache.
            countDownConcurrent(context);
            return;
        }

        // not init
        if (headAdInfo.getBidInfo() != null) {
            // Entries whose bid reason is "not init" are skipped.
            if (headAdInfo.getBidInfo().getReason() != null && headAdInfo.getBidInfo().getReason().equals("not init")) {
                countDownConcurrent(context);
                return;
            }
        }

        // extras is shared across loads, so this flag is rewritten before every instance.
        if (isTransparentForAdmob()) {
            extras.put("arg_transparent_for_admob", Boolean.TRUE);
        } else {
            extras.put("arg_transparent_for_admob", Boolean.FALSE);
        }

        // A platform-26 head in the concurrent bid phase opens bidLatch, which its own bid
        // callbacks release.
        if (headAdInfo.getPlatformId() == 26) {
            if (isBidMode() && downCount) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "] Topon 启动等待");
                }

                bidLatch = new CountDownLatch(1);
            }
        } else {
            // Platform 20 floors at the second cached eCPM, or the first when only one instance is
            // cached, or 0.0 for an empty cache; e.g. cached [5.0, 3.0, 1.0] gives 3.0.
            if (headAdInfo.getPlatformId() == 20) {
                final List<T> temp = getCacheStore().getCacheList(placement);
                double price = 0.0;
                if (temp.size() > 1) {
                    price = temp.get(1).getEcpm();

                } else if (temp.size() > 0) {
                    price = temp.get(0).getEcpm();
                }

                headAdInfo.setCpmValueForFloor(price);

            } else if (headAdInfo.getPlatformId() == 4 && isBidMode()) {
                // bidEcpm -3 (loadAdmobSupplement with admobTopList) requests with floor 0.0; -1
                // and -2 fall through to the computed floor.
                if (bidEcpm <= -3) {
                    headAdInfo.setCpmValueForFloor(0.0);

                } else {
                    // 缓存
                    final List<T> temp = getCacheStore().getCacheList(placement);

                    // The base is the larger of the top cached eCPM and bidEcpm.
                    double input = 0;
                    if (temp.size() > 0) {
                        input = temp.get(0).getEcpm();
                    }

                    if (bidEcpm > input) {
                        input = bidEcpm;
                    }

                    // 动态底价
                    double dynamicPrice = 0.0;
                    // Base 10 gives 11.2 and base 60 gives 66.0.
                    if (input < 50) {
                        dynamicPrice = input * 1.12;
                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "缓存中的底价：" + dynamicPrice);
                        }

                    } else {
                        dynamicPrice = input * 1.1;

                        if (FeatureFlags.enabled) {
                            AdLog.d("admob动态底价", "缓存中的底价：" + dynamicPrice);
                        }
                    }

                    // A positive floor rises to the ad id's cached history eCPM when that is
                    // higher; a zero floor falls back to the history average with factor 0.75, or
                    // 0.6 when admobTopList is set.
                    if (dynamicPrice > 0) {
                        double history = EcpmReporter.getInstance().getCachedEcpm(headAdInfo.getAdId());
                        if (history > dynamicPrice) {
                            dynamicPrice = history;
                            usedHistory = true;
                        }

                    } else {
                        if (admobTopList.isEmpty()) {
                            dynamicPrice = EcpmReporter.getInstance().getAverageEcpm(headAdInfo.getAdId(), 0.75);

                        } else {
                            dynamicPrice = EcpmReporter.getInstance().getAverageEcpm(headAdInfo.getAdId(), 0.6);
                        }
                    }

                    // 全局兜底
                    if (dynamicPrice < 0.01) {
                        dynamicPrice = 0.01;
                    }

                    // The entry's weight applies only to a computed floor above 0.01 that did not
                    // come from history; e.g. 11.2 with weight 0.9 gives 10.08, and a weight of
                    // zero leaves it unchanged.
                    if (dynamicPrice > 0.01 && !usedHistory) {
                        if (headAdInfo.getAdmobDynamicWeight() > 1e-10) {
                            dynamicPrice = dynamicPrice * headAdInfo.getAdmobDynamicWeight();

                            if (FeatureFlags.enabled) {
                                AdLog.d("admob动态底价", "动态底价系数：" + headAdInfo.getAdmobDynamicWeight() + " 乘上系数后的底价：" + dynamicPrice);
                            }
                        }
                    }

                    headAdInfo.setCpmValueForFloor(dynamicPrice);
                }
            }
        }

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 准备开始加载广告：" + headAdInfo.getInstanceId());
        }

        // Local start time for this instance's report, separate from the field that times the
        // whole check.
        final long startLoadTime = System.currentTimeMillis();
        if (AppContextHolder.getInstance().isReportEnabled(headAdInfo.getPlatformId())) {
            AdStatsReporter.reportInstanceStart(headAdInfo);
        }

        // Created without a callback; the one below is attached just before load.
        final T cachedAd = createCachedAd(context, requestTime, extraId, placement, headAdInfo, null);

        AdLoadCallback callback = new AdLoadCallback() {
            // Set by a price or failure; onPriceUpdated pushes a custom price only while it is
            // still false, then sets it.
            boolean done = false;

            @Override
            public void onLoadStart() {
                // Starting a load withdraws any pending price receiver with onUnReady and clears
                // it, so customAssistMeta no longer answers it.
                if (getTopOnCallback(CachedAdLoader.this) != null) {
                    getTopOnCallback(CachedAdLoader.this).onUnReady();
                    assignTopOnCallback(CachedAdLoader.this, null);
                }
            }

            @Override
            public void onPriceUpdated(double ecpm) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "]  topon bid结束");
                }

                // Keeps the highest price as metaBidEcpm and releases bidLatch; extra releases
                // past zero have no effect.
                if (ecpm > getMaxBidEcpm(CachedAdLoader.this)) {
                    setMaxBidEcpm(CachedAdLoader.this, ecpm);
                }

                countDownBidStatic(CachedAdLoader.this);

                if (!done) {
                    done = true;
                    updateCustomAssist(CachedAdLoader.this);
                }
            }

            @Override
            public void onLoadStateChanged(int error) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "]  topon bid失败");
                }

                // Only error 4 releases bidLatch and pushes a price; any other value just marks
                // the callback done.
                if (error == 4) {
                    countDownBidStatic(CachedAdLoader.this);
                    updateCustomAssist(CachedAdLoader.this);
                }

                done = true;

            }

            @Override
            public void onBidPrice(double ecpm, int status) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + placement + "]  topon bid成功  ecpm:" + ecpm);
                }

                // Only status 4 records the price and releases bidLatch; other statuses just mark
                // the callback done.
                if (status == 4) {
                    if (ecpm > getMaxBidEcpm(CachedAdLoader.this)) {
                        setMaxBidEcpm(CachedAdLoader.this, ecpm);
                    }

                    updateCustomAssist(CachedAdLoader.this);
                    countDownBidStatic(CachedAdLoader.this);
                }

                done = true;
            }

            @Override
            public void onAdLoaded(int index, String placement, OptAdInfoInner adInfo, ActualAd ad) {
                // Report success
                if (AppContextHolder.getInstance().isReportEnabled(adInfo.getPlatformId())) {
                    AdStatsReporter.reportInstanceResult(headAdInfo, System.currentTimeMillis() - startLoadTime, true);
                }

                // The entry reported by the instance is what notifyResult and the result handling
                // use.
                handleLoadResult(context, adInfo, cachedAd, fromList, true, downCount, 0, 0, "", isInit);
            }

            @Override
            public void onAdLoadFailed(int index, int errorCode, int subCode, String errorMsg, String placement) {
                // Report failure
                if (AppContextHolder.getInstance().isReportEnabled(headAdInfo.getPlatformId())) {
                    AdStatsReporter.reportInstanceResult(headAdInfo, System.currentTimeMillis() - startLoadTime, false);
                }

                BidInfo bidInfo = headAdInfo.getBidInfo();
                // Failures other than -2009 are reported to the bid listener as a loss against
                // the entry after the failed one, fromList.get(1), read before handleLoadResult
                // removes the failed entry.
                if (bidInfo != null && bidInfo.getBidListener() != null && errorCode != -2009) {
                    if (fromList.size() > 1) {
                        bidInfo.getBidListener().onBidLoss(headAdInfo, fromList.get(1), BidStatus.AD_LOAD_FAIL);

                    } else {
                        bidInfo.getBidListener().onBidLoss(headAdInfo, null, BidStatus.AD_LOAD_FAIL);

                    }
                }

                // Failure handling runs before the platform-26 release below.
                handleLoadResult(context, headAdInfo, null, fromList, false, downCount, errorCode, subCode, errorMsg, isInit);

                // A failed platform-26 head in the concurrent bid phase also releases bidLatch, so
                // a waiting TopOnWaitRunnable is not held for the full 9 s.
                if (headAdInfo.getPlatformId() == 26 && isBidEnabled(CachedAdLoader.this) && downCount) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "]  topon bid结束2");
                    }

                    countDownBidStatic(CachedAdLoader.this);
                }
            }

            @Override
            public void onBidResult(int platform, OptAdInfoInner adInfo, ActualAd ad) {
                // A won bid tells the bid listener it beat the next entry in fromList, or none,
                // and is always reported; without a listener it is reported only when reporting is
                // on for the platform.
                if (adInfo != null) {
                    BidInfo bidInfo = adInfo.getBidInfo();
                    if (bidInfo != null && bidInfo.getBidListener() != null) {
                        if (fromList.size() > 1) {
                            bidInfo.getBidListener().onBidWin(adInfo, fromList.get(1));
                        }  else {
                            bidInfo.getBidListener().onBidWin(adInfo, null);
                        }

                        AdStatsReporter.reportBidResult(adInfo);

                    } else {
                        if (AppContextHolder.getInstance().isReportEnabled(adInfo.getPlatformId())) {
                            AdStatsReporter.reportBidResult(adInfo);
                        }
                    }
                }

            }

            @Override
            public void onAdShow(int platform, OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onAdClicked(int platform, OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onAdShowFailed(int i1, OptAdInfoInner adInfo, ActualAd actualAd, int i2, int i3, String placement) {

            }

            @Override
            public void onAdRestored() {
                // A restored instance is put back into this placement's cache.
                getCacheStore().addAd(placement, cachedAd);
            }

            @Override
            public void onAdImpression(OptAdInfoInner adInfo, ActualAd ad) {
            }

            @Override
            public void onAdRevenue(AdInfo p1, OptAdInfoInner p2, ActualAd p3) {
            }

            @Override
            public void onAdRewarded(int i1, OptAdInfoInner adInfo, ActualAd actualAd, int i2) {

            }

            @Override
            public void onAdClosed(OptAdInfoInner p1, ActualAd p2)
            {
            }
        };

        // Bid entries carry their weight eCPM onto the instance here; non-bid ones get it in
        // notifyResult after loading.
        if (headAdInfo.getBidType() != 0) {
            cachedAd.setWeightEcpm(headAdInfo.getWeightEcpm());
        }

        // startBid passes true for the bid winner; every other caller here passes false.
        cachedAd.setAllowRetry(isInit);
        cachedAd.setLoadCallback(callback);
        // load receives the shared extras map, including the transparent flag set above.
        cachedAd.load(extras);
    }

    /**
     * 加载结果分发：成功结束当前分支，失败时移除该广告并继续加载列表中的下一个
     */
    public final void handleLoadResult(Context context, OptAdInfoInner fromAd, T content, List<OptAdInfoInner> fromList, boolean success, boolean downCount, int index, int subindex, String errorCode, boolean isInit) {
        // As called from onAdLoadFailed, index carries the error code, subindex the sub code and
        // errorCode the message.
        try {
            // Notify result
            notifyResult(context, fromAd, content, success, index, subindex, errorCode);

            // Success ends the branch, and the rest of fromList is not tried.
            if (success) {
                countDownConcurrent(context);

            } else {
                // The failed entry is removed from localList and cacheList when either cacheList
                // or fromList still holds it.
                if (cacheList.contains(fromAd) || fromList.contains(fromAd)) {
                    synchronized (localList) {
                        localList.remove(fromAd);
                    }

                    synchronized (cacheList) {
                        cacheList.remove(fromAd);
                    }

                    // In bid mode a platform-4 entry stays in admobList or admobTopList for later
                    // phases, and its chain ends after one try.
                    if (isBidMode()) {
                        if (fromAd.getPlatformId() != 4) {
                            fromList.remove(fromAd);
                        }

                    } else {
                        // 非bid模式无脑删
                        fromList.remove(fromAd);
                    }

                    // Here index carries the error code; -2009 queues the entry in failedList for
                    // the next partial load.
                    if (index == -2009) {
                        if (!failedList.contains(fromAd)) {
                            failedList.add(fromAd);
                        }
                    }

                    // E.g. a group [A, B] where A fails continues with B; when B fails too the
                    // list is empty and the count is released.
                    boolean finish = false;
                    if (fromList.isEmpty()) {
                        finish = true;
                    }

                    if (fromAd.getPlatformId() == 4 && isBidMode()) {
                        finish = true;
                    }

                    if (finish) {
                        countDownConcurrent(context);
                    } else {
                        loadOne(context, fromList, -1, downCount, isInit);
                    }

                }
            }

        } catch (Throwable e) {
            // Any throw while notifying or updating the lists still releases the branch's count.
            countDownConcurrent(context);
        }
    }

    public final void finishLocalLoad(Context context) {
        boolean needCheck = false;

        // In auto mode with something loaded, a cache not yet full and no platform key held twice
        // by ready instances, the flags are freed now and another timer check runs after the
        // notice.
        if (loadedSuccess && autoMode && !isCacheFull() && !hasDuplicateNonBid()) {
            loadComplete.set(true);
            checking.set(false);

            needCheck = true;
        }

        // Bid listeners of entries behind the head are told they lost.
        cancelLostBids();

        // A stopped loader ends without notifying the listener.
        if (working) {
            long duration = System.currentTimeMillis() - startLoadTime;
            AdStatsReporter.reportLoadEnd(duration, loadedSuccess, adExtraInfo);
            finishWithResult(context, true);

        } else {
            finishWithResult(context, false);
        }

        // finishFlow may just have scheduled a retryTask; the recheck cancels it when it starts.
        if (needCheck) {
            checkCache(true);
        }
    }

    public final void finishFlow(Context context, boolean notify, boolean forceLoad) {
        try {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 算法流程结束，结束");

            }

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] =========================");
            }

            // forceLoad counts the check as successful even if nothing loaded, as on the
            // cache-full shortcut.
            int hadLoadOne = loadedSuccess || forceLoad ? 1 : 0;
            checking.set(false);
            loadComplete.set(true);

            // 取消定时器
            if (timeoutTask != null) {
                TaskScheduler.cancelTask(timeoutTask);
            }

            // Handle results
            if (notify) {
                final int willNotify = hadLoadOne;

                // Success reports the cache's first instance; otherwise the listener gets the
                // no-ad error.
                if (willNotify == 1) {
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadSuccessFromCache();
                        }
                    });
                } else {
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyNoAd();
                        }
                    });
                }
            }

            // Retry logic
            if (working) {
                // While working, auto mode with no deferred calls schedules a recheck in 30 s;
                // with deferred calls one is replayed now as checkCache(false).
                if (retryTask != null) {
                    TaskScheduler.cancelTask(retryTask);
                }

                if (autoMode && retryCount == 0) {
                    retryTask = TaskScheduler.scheduleTask(() -> onRetryTimeout(), 30, TimeUnit.SECONDS);

                } else if (retryCount > 0) {
                    retryCount--;
                    if (retryCount < 0) {
                        retryCount = 0;
                    }

                    checkCache(false);
                }
            }

            // Cleared so the next check's first load time starts fresh.
            firstLoadTime = 0L;

        } catch (Throwable e) {

        }
    }

    /**
     * A null latch means no platform-26 load opened one, and the call does nothing.
     */
    public final void countDownBid() {
        CountDownLatch latch = this.bidLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Counts down whichever latch the current phase installed; counts past zero have no effect.
     */
    public final void countDownConcurrent(Context context) {
        CountDownLatch latch = this.concurrentLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    private void notifyFirstLoad(OptAdInfo adInfo) {
        OptAdLoadListener listener = this.loadListener;
        if (listener != null) {
            listener.onAdLoadFirst(adInfo);
        }
    }

    private void notifyInstanceSuccess(OptAdInfo adInfo) {
        OptAdLoadListener listener = this.loadListener;
        if (listener instanceof OptAdLoadExListener) {
            ((OptAdLoadExListener) listener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, adInfo, null);
        }
    }

    /**
     * From handleLoadResult, retryCount carries the failure's sub code.
     */
    private void notifyInstanceFailed(OptAdInfo adInfo, int errorCode, int retryCount, String errorMsg) {
        OptAdLoadListener listener = this.loadListener;
        if (listener instanceof OptAdLoadExListener) {
            ((OptAdLoadExListener) listener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, adInfo, new OptAdError(errorCode, retryCount, errorMsg));
        }
    }


    /**
     * Reports the no-ad error with retry count 0.
     */
    private void notifyNoAd() {
        OptAdLoadListener listener = this.loadListener;
        if (listener != null) {
            listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
        }
    }

    /**
     * A cache that emptied since the check leads to the no-ad error instead of success.
     */
    private void notifyLoadSuccessFromCache() {
        // 取库存索引0的广告
        List<T> cacheList = getCacheStore().getCacheList(placement);
        if (cacheList == null || cacheList.size() == 0) {
            OptAdLoadListener listener = this.loadListener;
            if (listener != null) {
                listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
            }
        } else {
            OptAdLoadListener listener = this.loadListener;
            if (listener != null) {
                listener.onAdLoadEnd(OptStatus.STATUS_SUCCESS, cacheList.get(0).getActualAd().getInfo(), null);
            }
        }
    }


    public final void runSerial(Context context, AdPlacementRule rule) {
        // Same thread rule as runConcurrent: the serial phase blocks, so it never runs on the main
        // thread.
        if (!isMainThread()) {
            loadLocalSerial(context, rule);
        } else {
            TaskScheduler.executeTask(new Runnable() {
                @Override
                public void run() {
                    loadLocalSerial(context, rule);
                }
            });
        }
    }

    public final void loadLocalSerial(Context context, AdPlacementRule rule) {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 开始局部串行(bid独立)");
        }

        if (isBidMode()) {
            // One count for the bid branch and one for the local chain, plus in bid mode one for
            // the platform-4 request made from the bid callback.
            concurrentLatch = new CountDownLatch(3);
        } else {
            concurrentLatch = new CountDownLatch(2);
        }

        startBid(context, rule, new BidCallback() {
            @Override
            public void onBid(double price, int platform) {
                // Outside bid mode the callback does nothing, matching the count not added above.
                if (!isBidEnabled(CachedAdLoader.this)) {
                    return;
                }

                if (hasDuplicateAdmob()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "] 串行阶段前置非Bid类型Admob平台有两个了，Pass");
                    }

                    // Two platform-4 instances are already cached, so the platform-4 slot is
                    // released without a request.
                    getConcurrentLatch(CachedAdLoader.this).countDown();
                    return;
                }

                // 非Bid列表首个的真实ecpm高于bid价格时用它作为底价
                if (getLocalList(CachedAdLoader.this).size() > 0 && getLocalList(CachedAdLoader.this).get(0).getRealEcpm() > price) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "] 串行阶段前置请求Admob，开始。  使用列表,bidEcpm：" + price);
                    }

                    // The floor base is the higher of the first local entry's real eCPM and the
                    // bid price; e.g. local 4.0 against bid 3.0 uses 4.0, and with no local
                    // entries a missing bid passes -1.
                    double ecpm = getLocalList(CachedAdLoader.this).get(0).getRealEcpm();
                    loadOneWithEcpm(CachedAdLoader.this, context, rule, ecpm);

                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "] 串行阶段前置请求Admob，结束");
                    }

                } else {
                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "] 串行阶段前置请求Admob，开始。  使用bid,bidEcpm：" + price);
                    }

                    loadOneWithEcpm(CachedAdLoader.this, context, rule, price);

                    if (FeatureFlags.enabled) {
                        AdLog.d("admob动态底价", "[" + placement + "] 串行阶段前置请求Admob，结束");
                    }
                }
            }
        });

        // If two ready instances share a platform key, the local chain is skipped,
        // but its count is still released.
        if (hasDuplicateNonBid()) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 非Bid类型同一平台有两个了，无需请求非Bid类型: " + placement);
            }

            countDownConcurrent(context);

        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 非Bid 总列表：" + AdLoadHelper.joinInstanceIds(localList));
            }

            // The local chain tries localList entries one at a time without the cache-floor skip,
            // until one loads or the list runs out.
            loadOne(context, localList, -1, false, false);
        }

        try {
            // Waits for the bid branch, the local chain and any platform-4 request; an interrupt
            // is logged and the flow continues.
            concurrentLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // bid模式下缓存为空时补充加载admob
        if (isBidMode() && cacheEmpty()) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + placement + "] 没缓存，串行阶段补充请求Admob，开始");
            }

            // Still nothing cached in bid mode: one more platform-4 request runs on its own
            // one-count latch.
            loadAdmobSupplement(context, rule);

            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + placement + "] 没缓存，串行阶段补充请求Admob，结束");
            }
        }

        if (FeatureFlags.enabled) {
            AdLog.d("admob动态底价", "[" + placement + "] 串行阶段结束");
        }

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] 局部串行结束");
        }

        // Always ends through finishLocalLoad, which may start another auto check.
        finishLocalLoad(context);
    }

    /**
     * 串行阶段补充请求Admob
     */
    public final void loadAdmobSupplement(Context context, AdPlacementRule rule) {
        // 设置请求数量
        concurrentLatch = new CountDownLatch(1);

        // Prefers admobTopList with bidEcpm -3 (floor 0.0 in loadOne); otherwise admobList's head
        // with -2, which gets a computed floor.
        if (admobTopList.isEmpty()) {
            loadOne(context, admobList, -2, false, false);
        } else {
            loadOne(context, admobTopList, -3, false, false);
        }

        try {
            concurrentLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    /**
     * Loads the winner when fewer than two ready cached instances reach its price or it beats the
     * list head; e.g. bid 5.0, ready cache [6.0, 5.5] and head 6.0 give count 2 and no win, so no
     * load.
     */
    public final boolean shouldBidLoad(double bidValue, double cacheTopValue) {
        double count = countCacheAtEcpm(bidValue);
        return (count < 2) || (bidValue > cacheTopValue);
    }

    /**
     * 满足价格 数量
     */
    public final double countCacheAtEcpm(double value) {
        // Counts ready instances at or above value under the cache list's lock.
        int count = 0;
        final List<T> temp = getCacheStore().getCacheList(placement);
        synchronized (temp) {
            for (T element : temp) {
                if (element.isReady()) {
                    if (element.getEcpm() >= value) {
                        count += 1;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Counts every cached instance, ready or not.
     */
    public final boolean cacheEmpty() {

        final List<T> temp = getCacheStore().getCacheList(placement);
        if (temp == null || temp.size() <= 0) {
            return true;
        }

        return false;
    }

    public final boolean isCacheFull() {
        // Tests run in order: more than 22 instances, the bid rules, single-cache mode, the
        // multi-cache top-two test, two instances at the head's eCPM, an all-priority list, and
        // full key coverage.
        final List<T> dumpList = getCacheStore().getCacheList(placement);

        if (dumpList != null && FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] isCacheFull count: " + dumpList.size());
        }

        // Above 22 cached instances the cache counts as full, whatever they hold.
        if (dumpList != null && dumpList.size() > 22) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] isCacheFull 防止意外，库存大于22个，满: " + placement);
            }

            return true;
        }

        double firstAdEcpm = -1;
        synchronized (cacheList) {
            AdRuleFilter.filter(cacheList, isBidMode());

            List<OptAdInfoInner> sortList = new ArrayList<>(cacheList);

            // 首个广告ECPM
            if (!sortList.isEmpty()) {
                // With an empty list firstAdEcpm stays -1, so every cached instance passes the
                // eCPM count test further down.
                firstAdEcpm = sortList.get(0).getWeightEcpm();
            }

            // 遍历检查Bid广告
            boolean foundBidCpm = false;
            double bidAdEcpm = -1;
            OptAdInfoInner topOneAd = null;
            int bidIndex = 0;
            // Finds the first bid entry, its position and its weighted bid eCPM.
            for (int j = 0; j < sortList.size(); j++) {
                OptAdInfoInner ad = sortList.get(j);
                if (ad.getBidType() != 0) {
                    foundBidCpm = true;
                    bidAdEcpm = ad.getWeightBidEcpm();
                    bidIndex = j;
                    topOneAd = ad;
                    break;
                }
            }

            // 计算就绪广告的最高ECPM
            double cachedTopEcpm = -1;
            int cacheReadyCount = 0;
            for (T item : dumpList) {
                if (!item.isReady()) {
                    continue;
                }

                if (item.getEcpm() > cachedTopEcpm) {
                    cachedTopEcpm = item.getEcpm();
                }
                cacheReadyCount++;
            }

            if (foundBidCpm && bidAdEcpm > -1) {
                // A bid priced above every ready instance keeps loading going; e.g. bid 5.0
                // against a ready best of 4.0 is not full.
                if (bidAdEcpm > cachedTopEcpm) {
                    return false;
                }

                // A bid at the head needs two ready instances unless its platform is a priority
                // one.
                if (bidIndex == 0 && cacheReadyCount < 2) {
                    if (!isPriorityPlatform(topOneAd)) {
                        if (FeatureFlags.enabled) {
                            AdLog.d("algorithm", "[" + placement + "] isCacheFull Bid 缓存不满，有Bid，Bid是第一名，需要两个Bid");

                        }

                        return false;
                    }
                }

                // With any bid entry, no ready instance at all means not full.
                if (cacheReadyCount < 1) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] isCacheFull Bid 缓存不满，有Bid，Bid不是第一名，需要一个Bid");

                    }

                    return false;
                }
            }
        }

        // 单一缓存模式：第一名在缓存中即为满
        if (isSingleCache()) {
            // Single cache: full exactly when an instance with the list head's ad id is cached;
            // otherwise not full.
            synchronized (dumpList) {
                if (dumpList.size() >= 1) {
                    for (T element : dumpList) {
                        OptAdInfoInner adInfo = element.getInnerInfo();
                        if (cacheList.size() > 0 && cacheList.get(0).getAdId() != null && cacheList.get(0).getAdId().equals(adInfo.getAdId())) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[" + placement + "] isCacheFull 开启单一缓存模式，第一名在缓存中，缓存满:" + dumpList.size() + ", 第一名是：" + cacheList.get(0).getAdId());

                            }

                            return true;
                        }
                    }

                }
            }

            if ((cacheList.size() > 0) && (cacheList.get(0).getAdId() != null)) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满，第一名是：" + cacheList.get(0).getAdId());
                }

            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满");
                }

            }

            return false;
        }

        Set<Integer> platformSet = new IdentitySet<>();
        synchronized (dumpList) {
            // 待请求列表前两名都在缓存中时视为已满
            if (isMultiCacheAllowed()) {

                // Multi-cache: full when the first two entries are both cached, or when the first
                // entry's ad id is cached twice.
                if (dumpList.size() >= 2 && cacheList.size() >= 2) {
                    boolean foundFirst = false;
                    boolean foundSecond = false;
                    for (T element : dumpList) {
                        OptAdInfoInner adInfo = element.getInnerInfo();

                        if (cacheList.get(0).getAdId() != null && cacheList.get(0).getAdId().equals(adInfo.getAdId())) {
                            if (foundFirst) {
                                foundSecond = true;
                            }
                            foundFirst = true;
                        }

                        if (cacheList.get(1).getAdId() != null && cacheList.get(1).getAdId().equals(adInfo.getAdId())) {
                            foundSecond = true;
                        }

                        if (foundFirst && foundSecond) {
                            if (FeatureFlags.enabled) {
                                AdLog.d("algorithm", "[" + placement + "] isCacheFull 非必要不请求，待请求列表前两名，或者两个第一名在缓存里");

                            }

                            return true;
                        }
                    }
                }
            }


            // Counts instances at or above the head's weight eCPM; two make it full only when
            // failedList is empty. E.g. head 3.0 and cache [4.0, 3.0, 1.0] reach 2 at the second
            // instance.
            int count = 0;
            for (T element : dumpList) {
                if (element.getEcpm() >= firstAdEcpm) {
                    count++;
                }

                if (count >= 2 && failedList.isEmpty()) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("algorithm", "[" + placement + "] isCacheFull 检测库存，已满，同一平台有两个");
                    }

                    return true;
                }

                // Collects the keys the cache covers, shadowing the field of the same name.
                platformSet.add(platformKey(element));

            }

            // 待请求列表全是优先平台且已有缓存
            if (!cacheList.isEmpty()) {
                // A list made only of priority platforms is full once any instance is cached.
                boolean allPriority = true;
                for (OptAdInfoInner ad : cacheList) {
                    if (!isPriorityPlatform(ad)) {
                        allPriority = false;
                        break;
                    }
                }

                if (allPriority && dumpList.size() >= 1) {

                    return true;
                }
            }
        }

        // Full when the cache covers at least as many keys as the list has, and the list has two
        // or more; e.g. list keys {4, 15, 1001} all cached is full.
        int total = this.platformSet.size();

        // 每个平台均有缓存
        if ((platformSet.size() >= total) && (total >= 2)) {
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] isCacheFull 检测库存，已满，每个平台均有一个");
            }

            return true;
        }

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] isCacheFull 检测库存，库存不够");

        }

        return false;
    }

    // 缓存中是否已有两个Admob
    public final boolean hasDuplicateAdmob() {
        // Uses the raw platform id, not platformKey, and counts instances whether ready or not;
        // the second platform-4 instance returns true.
        final List<T> dumpList = getCacheStore().getCacheList(placement);
        Set<Integer> platformSet = new IdentitySet<>();

        for (T element : dumpList) {
            OptAdInfoInner adInfo = element.getInnerInfo();
            int platformId = adInfo.getPlatformId();
            if (platformId != 4) {
                continue;
            }

            if (!platformSet.contains(platformId)) {
                platformSet.add(platformId);

            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * True when two ready instances share a platform key; instances that are not ready are
     * ignored.
     */
    public final boolean hasDuplicateNonBid() {
        final List<T> dumpList = getCacheStore().getCacheList(placement);
        Set<Integer> platformSet = new IdentitySet<>();

        for (T element : dumpList) {
            if (!element.isReady()) {
                continue;
            }

            // Bid instances share key 1001, so two ready bid instances also count as a duplicate.
            int platformId = platformKey(element);
            if (!platformSet.contains(platformId)) {
                platformSet.add(platformId);
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean isTransparentForAdmob() {
        return ((((binaryConfig >> 6) & 1) == 1));
    }

    public final boolean isSingleCacheMode() {
        // Bit 0 forces a full reload in needFullLoad; isSingleCache (bit 3) governs the
        // single-cache branch of isCacheFull.
        return (binaryConfig & 1) == 1;
    }

    public final boolean isDynamicPlatform() {
        return (((binaryConfig >> 2) & 1) == 1);
    }

    public final boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    public final boolean isSingleCache() {
        return ((((binaryConfig >> 3) & 1) == 1));
    }

    public final boolean isPreloadMode() {
        // Bit 4 routes external non-auto checks to a full list fetch in checkCacheInternal.
        return (((binaryConfig >> 4) & 1) == 1);
    }

    public final boolean isPriorityPlatform(OptAdInfoInner OptAdInfoInner) {
        if (OptAdInfoInner == null) {
            return false;
        }

        // Platforms 10, 24, 12, 22, 7, 23, 17 and 26 qualify for any ad type, 35 and 14 only for
        // ad types 2, 4 and 5, and 20 only for ad type 4.
        if (OptAdInfoInner.getPlatformId() == 10 || OptAdInfoInner.getPlatformId() == 24 || OptAdInfoInner.getPlatformId() == 12
                || OptAdInfoInner.getPlatformId() == 22 || OptAdInfoInner.getPlatformId() == 7 || OptAdInfoInner.getPlatformId() == 23
                || OptAdInfoInner.getPlatformId() == 17 || OptAdInfoInner.getPlatformId() == 26
                || ((OptAdInfoInner.getPlatformId() == 35) && (OptAdInfoInner.getAdType() == 2 || OptAdInfoInner.getAdType() == 4 || OptAdInfoInner.getAdType() == 5))
                || ((OptAdInfoInner.getPlatformId() == 14) && (OptAdInfoInner.getAdType() == 2 || OptAdInfoInner.getAdType() == 4 || OptAdInfoInner.getAdType() == 5))
                || (OptAdInfoInner.getAdType() == 4 && OptAdInfoInner.getPlatformId() == 20)) {
            return true;
        }

        return false;
    }

    public final boolean isMultiCacheAllowed() {
        // The bit is inverted: a clear bit 1 allows multi-cache, so binaryConfig 0 allows it.
        return ((binaryConfig >> 1) & 1) == 0;
    }

    public final boolean isBidMode() {
        // Bit 5 selects bid mode, which splits out platform-4 entries and adds a latch count in
        // both phases.
        return (((binaryConfig >> 5) & 1) == 1);
    }

    public final boolean isLowerThanCache(OptAdInfoInner OptAdInfoInner) {
        if (OptAdInfoInner == null) {
            return true;
        }

        // Only with multi-cache on and two or more cached instances: true once two of them meet or
        // beat the entry's weight eCPM, ready or not; e.g. entry 2.0 against cache [3.0, 2.0] is
        // lower.
        if (isMultiCacheAllowed()) {
            final List<T> temp = getCacheStore().getCacheList(placement);
            if (temp.size() >= 2) {
                int count = 0;
                for (T element : temp) {
                    if (OptAdInfoInner.getWeightEcpm() <= element.getEcpm()) {
                        count++;
                    }

                    if (count > 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final void finishWithResult(Context context, boolean notify) {
        // Without forceLoad the notice depends on loadedSuccess alone.
        finishFlow(context, notify, false);
    }

    public final void clearCacheState(Context context) {
        getCacheStore().removeInvalid();
    }

    /**
     * 通知排名靠后的竞价广告竞价失败
     */
    public final void cancelLostBids() {
        // Each non-null entry after the first is told it lost to the first, whether or not it
        // loaded; listener exceptions are caught so finishing continues.
        try {
            synchronized (cacheList) {
                if (!cacheList.isEmpty()) {
                    OptAdInfoInner highestAd = null;
                    int currentIdx = 0;
                    for (OptAdInfoInner adItem : cacheList) {
                        if (adItem == null) {
                            continue;
                        }

                        if (currentIdx == 0) {
                            highestAd = adItem;
                        }

                        if (currentIdx > 0) {
                            BidInfo bidInfo = adItem.getBidInfo();
                            if (bidInfo != null && bidInfo.getBidListener() != null) {
                                bidInfo.getBidListener().onBidLoss(adItem, highestAd, BidStatus.LOST_TO_HIGHER_BIDDER);
                            }
                        }

                        currentIdx++;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Installing a receiver restarts a 9 s timer after which customAssistMeta answers it with
     * whatever prices exist; a bid callback in loadOne can answer it earlier.
     */
    public void setTopOnCallback(AdDataSource callback) {
        this.topOnCallback = callback;

        // 取消之前的定时器
        cancelCustomAssist();

        // 启动新的定时器
        customAssistTask = TaskScheduler.scheduleTask(() -> onCustomAssistTimeout(), 9, TimeUnit.SECONDS);
    }

    private void onCustomAssistTimeout() {
        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] handleCustomAssist 9秒超时处理");
        }

        customAssistMeta();
    }

    /**
     * 向ToponCustom回传价格：有缓存用缓存与bid的较大值，无缓存依次用bid价格、随机折算后的admob bidding价格，都没有则竞价失败
     */
    public final void customAssistMeta() {
        cancelCustomAssist();

        // The timer is cancelled even when there is no receiver to answer.
        if (topOnCallback == null) {
            return;
        }

        final List<T> temp = getCacheStore().getCacheList(placement);
        // With a cache, the higher of its top eCPM and bidEcpm is passed; e.g. top 3.0 and bidEcpm
        // 4.0 pass 4.0.
        if (temp.size() >= 1) {
            double ecpm = temp.get(0).getEcpm();
            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 有缓存，ToponCustom 缓存ecpm：" + ecpm);
            }

            if (bidEcpm > ecpm) {
                ecpm = bidEcpm;
            }

            if (FeatureFlags.enabled) {
                AdLog.d("algorithm", "[" + placement + "] 有缓存，ToponCustom 传价格：" + ecpm);
            }

            topOnCallback.onSuccess(ecpm);

        } else {
            // 无缓存
            if (bidEcpm > 0) {
                topOnCallback.onSuccess(bidEcpm);

            } else if (metaBidEcpm > 0) {
                // The ratio is uniform in [0.85, 0.95); e.g. metaBidEcpm 2.0 with ratio 0.9 passes
                // 1.8.
                double ratio = new Random().nextDouble() * 0.1 + 0.85;
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 没有缓存，没有meta bid，ToponCustom 传admob bidding 随机值:" + ratio);
                }

                topOnCallback.onSuccess(metaBidEcpm * ratio);

            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 没有缓存，没有meta bid，没有admob bidding 啥也没有传竞价失败");
                }

                topOnCallback.onFailed();
            }
        }
    }

    public void cancelCustomAssist() {
        RunnableScheduledFuture<?> task = this.customAssistTask;
        if (task != null) {
            TaskScheduler.cancelTask(task);
        }
    }


    public void stopWork() {
        // The 10 s reset is scheduled before the lock is taken, even if already stopped; running
        // chains see working false in loadOne and stop starting new instances.
        stopTask = TaskScheduler.scheduleTask(() -> onStopWorkTimeout(), 10, TimeUnit.SECONDS);

        synchronized (lock) {
            if (working) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] stopWork");
                }

                if (retryTask != null) {
                    TaskScheduler.cancelTask(retryTask);
                }

                retryTask = null;
                working = false;
            }
        }
    }

    private void onStopWorkTimeout() {
        // Frees checking after a stop unless a new check cancels this task first.
        checking.set(false);
        loadComplete.set(true);

        if (FeatureFlags.enabled) {
            AdLog.d("algorithm", "[" + placement + "] stopWork10s后结束瀑布流");
        }
    }

    public void startWork(boolean isInternal) {
        synchronized (lock) {
            // Calling again while a check runs reaches the busy branch; with isInternal false that
            // notifies the listener and, outside auto mode, adds to retryCount.
            if (!working) {
                working = true;
            }
            if (isInternal) {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 内部startWork");
                }
            } else {
                if (FeatureFlags.enabled) {
                    AdLog.d("algorithm", "[" + placement + "] 外部startWork");
                }
            }

            // isInternal true marks an internal start and is passed on as ignoreTimer. checkCache only
            // queues the work, so holding the lock here does not wait on loading.
            checkCache(isInternal);
        }
    }

    public void destroy() {
        // Only the listener is detached; flags, timers and running loads are left as they are.
        loadListener = null;
    }

    public void putExtra(String key, Object value) {
        // Later loads pass this value on, except the transparent key, which loadOne overwrites
        // before each load.
        extras.put(key, value);
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public boolean isWorking() {
        return working;
    }

    public boolean isLoadComplete() {
        return loadComplete.get();
    }

    // 供回调类访问的静态方法

    public static void onLoadResult(CachedAdLoader loader, Context context, OptAdInfoInner ad, AdInstance content, List list, boolean success, boolean downCount, int index, int subindex, String errorCode, boolean isInit) {
        // These static bridges give the callback classes access to the loader's fields and
        // methods; they add no locking of their own.
        loader.handleLoadResult(context, ad, content, list, success, downCount, index, subindex, errorCode, isInit);
    }

    public static void updateCustomAssist(CachedAdLoader<?, ?> loader) {
        loader.customAssistMeta();
    }

    public static AdDataSource getTopOnCallback(CachedAdLoader<?, ?> loader) {
        return loader.topOnCallback;
    }

    public static AdDataSource assignTopOnCallback(CachedAdLoader<?, ?> loader, AdDataSource callback) {
        loader.topOnCallback = callback;
        return callback;
    }

    public static Double setBidEcpm(CachedAdLoader<?, ?> loader, Double value) {
        loader.bidEcpm = value;
        return value;
    }

    public static boolean isBidEnabled(CachedAdLoader<?, ?> loader) {
        return loader.isBidMode();
    }

    public static boolean isAdmobDuplicate(CachedAdLoader<?, ?> loader) {
        return loader.hasDuplicateAdmob();
    }

    public static CountDownLatch getConcurrentLatch(CachedAdLoader<?, ?> loader) {
        return loader.concurrentLatch;
    }

    public static List<OptAdInfoInner> getAdmobList(CachedAdLoader<?, ?> loader) {
        return loader.admobList;
    }

    public static CountDownLatch getBidLatch(CachedAdLoader<?, ?> loader) {
        return loader.bidLatch;
    }

    public static void countDownBidStatic(CachedAdLoader<?, ?> loader) {
        loader.countDownBid();
    }

    public static Double getMaxBidEcpm(CachedAdLoader<?, ?> loader) {
        return loader.metaBidEcpm;
    }

    public static Double setMaxBidEcpm(CachedAdLoader<?, ?> loader, Double value) {
        loader.metaBidEcpm = value;
        return value;
    }

    public static boolean checkWorking(CachedAdLoader<?, ?> loader) {
        return loader.working;
    }

    public static void startConcurrent(CachedAdLoader<?, ?> loader, Context context, AdPlacementRule rule) {
        loader.loadConcurrent(context, rule);
    }

    public static void loadOneWithEcpm(CachedAdLoader<?, ?> loader, Context context, AdPlacementRule rule, double ecpm) {
        loader.loadOneAtEcpm(context, rule, ecpm);
    }

    public static void startSerial(CachedAdLoader<?, ?> loader, Context context, AdPlacementRule rule) {
        loader.loadLocalSerial(context, rule);
    }

    public static List<OptAdInfoInner> getLocalList(CachedAdLoader<?, ?> loader) {
        return loader.localList;
    }

}
