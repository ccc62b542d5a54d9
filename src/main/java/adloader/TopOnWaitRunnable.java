/*
 * Decides, off the bid callback, whether loadConcurrent's extra platform-4 slot gets an early
 * request. When admobList exists and its head's history average is 0.01, it waits up to 9 s on
 * bidLatch for a platform-26 price and then drains the latch; otherwise it releases bidLatch
 * itself. It then either loads admobList at the higher of the bid price and metaBidEcpm, setting
 * handled, or releases the slot's concurrentLatch count.
 */
package adloader;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.TimeUnit;

import app.config.FeatureFlags;
import ecpm.EcpmReporter;

/**
 * 功能：等待Topon竞价结果后决定是否前置请求Admob
 */
public class TopOnWaitRunnable implements Runnable {
    public final ParallelLoadCallback parent;
    public final double bidEcpm;
    public final int code;

    @Override
    public void run() {
        double price = bidEcpm;
        // An empty admobList gives 0.01 without reading history, which leads to the no-wait branch
        // below.
        double topCachePrice = CachedAdLoader.getAdmobList(parent.cachedLoader).isEmpty() ? 0.01
                : EcpmReporter.getInstance().getAverageEcpm(CachedAdLoader.getAdmobList(parent.cachedLoader).get(0).getAdId(), 0.75);

        if (!CachedAdLoader.getAdmobList(parent.cachedLoader).isEmpty() && topCachePrice == 0.01) {
            try {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] Topon 等待ING");
                }

                if (CachedAdLoader.getBidLatch(parent.cachedLoader) != null) {
                    CachedAdLoader.getBidLatch(parent.cachedLoader).await(9, TimeUnit.SECONDS);
                    // Draining the latch after a timeout releases any other waiter and makes later
                    // countDown calls no-ops.
                    while (CachedAdLoader.getBidLatch(parent.cachedLoader).getCount() > 0) {
                        CachedAdLoader.getBidLatch(parent.cachedLoader).countDown();
                    }
                }

                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] Topon 等待结束");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            if (topCachePrice > 0.01) {
                if (FeatureFlags.enabled) {
                    AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] Topon有历史值了，不等待");
                }
            }

            CachedAdLoader.countDownBidStatic(parent.cachedLoader);
        }

        // Java precedence reads this as (code == 11 && price > 0) || metaBidEcpm > 0; e.g.
        // platform 3 at price 2.0 with metaBidEcpm 0 gives up the early request.
        if (code == 11 && price > 0 || CachedAdLoader.getMaxBidEcpm(parent.cachedLoader) > 0) {
            parent.handled[0] = true;
            if (CachedAdLoader.getMaxBidEcpm(parent.cachedLoader) > price) {
                price = CachedAdLoader.getMaxBidEcpm(parent.cachedLoader);
            }

            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] 并行阶段前置请求Admob，开始。  bidEcpm：" + price);
            }

            CachedAdLoader.loadOneWithEcpm(parent.cachedLoader, parent.context, parent.rule, price);

            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] 并行阶段前置请求Admob，结束");
            }

        } else {
            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "[" + parent.cachedLoader.placement + "] 并行阶段非Meta竞价成功，放弃前置请求");
            }

            CachedAdLoader.getConcurrentLatch(parent.cachedLoader).countDown();
        }
    }

    public TopOnWaitRunnable(ParallelLoadCallback parent, double price, int platform) {
        this.parent = parent;

        this.bidEcpm = price;
        this.code = platform;
    }
}
