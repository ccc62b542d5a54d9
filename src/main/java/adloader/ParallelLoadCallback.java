/*
 * Bid callback for the concurrent phase. It stores the winning price as the loader's bidEcpm. In
 * bid mode it then either releases the platform-4 latch count, when two platform-4 instances are
 * already cached, or queues a TopOnWaitRunnable that decides on an early platform-4 request. The
 * handled array it holds is shared with loadConcurrent.
 */
package adloader;

import android.content.Context;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ads.lifecycle.TaskScheduler;

import app.config.FeatureFlags;

/**
 * 功能：并行阶段的竞价回调，按需前置请求Admob
 */
public class ParallelLoadCallback implements CachedAdLoader.BidCallback {
    public final CachedAdLoader cachedLoader;

    @Override
    public void onBid(double price, int platform) {
        // price is -1 when bidding produced no winner.
        CachedAdLoader.setBidEcpm(cachedLoader, price);

        if (!CachedAdLoader.isBidEnabled(cachedLoader)) {
            return;
        }

        if (CachedAdLoader.isAdmobDuplicate(cachedLoader)) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + cachedLoader.placement + "] 并行阶段前置非Bid类型Admob平台有两个了，Pass");
            }

            CachedAdLoader.getConcurrentLatch(cachedLoader).countDown();
            return;
        }

        TaskScheduler.executeTask(new TopOnWaitRunnable(this, price, platform));
    }

    public final boolean[] handled;
    public final Context context;
    public final AdPlacementData.AdPlacementRule rule;

    public ParallelLoadCallback(CachedAdLoader cachedLoader, boolean[] handled,
                         Context context, AdPlacementData.AdPlacementRule rule) {
        this.cachedLoader = cachedLoader;
        this.handled = handled;
        this.context = context;
        this.rule = rule;
    }
}
