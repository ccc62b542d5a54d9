/*
 * Loads and shows one Bigo splash ad. load builds a request with the app name, plus the app icon
 * when one is available. On success it records the bid price, stores the SplashAd and notifies
 * listeners. show registers an interaction listener that forwards clicks, closes, impressions and
 * show errors, then posts the SDK's show call to TaskExecutor. closeAdActivity can finish a
 * foreground Bigo ad activity directly. destroy clears splashAd, so later or still queued shows do
 * nothing.
 */
package ad.platform;

import adapter.AbstractSplashAd;
import adapter.AdConfig2;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.AppContextHolder;

import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

import java.util.Map;

import ads.lifecycle.ForegroundTracker;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.SplashAd;
import sg.bigo.ads.api.SplashAdInteractionListener;
import sg.bigo.ads.api.SplashAdLoader;
import sg.bigo.ads.api.SplashAdRequest;

import executor.TaskExecutor;

public class BigoSplashAdapter extends AbstractSplashAd<SplashAd> {
    /**
     * Used as the prefix of show-failure messages passed to notifyShowFailed.
     */
    public static final String platformKey = "c";

    /**
     * Last ad unit id given to load, used only in log lines.
     */
    public String adId = "";
    public SplashAd splashAd;

    public BigoSplashAdapter(AdConfig2 adConfig) {
        super(adConfig);
    }

    @Override
    public void load(int orientation, String adUnitId, Map<String, Object> extraParams) {
        adId = adUnitId;
        if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 开始加载，adId：" + adId);
        // A missing map, a missing key or a value of the wrong type (the cast exception is
        // swallowed) leaves adInfo null, so the price is still recorded but no BidInfo is
        // attached.
        OptAdInfoInner adInfo = null;
        if (extraParams != null) {
            try {
                adInfo = (OptAdInfoInner) extraParams.get("arg_ad_data_info");
            }catch (Exception ignore){}
        }
        final String realAdUnitId = adUnitId;
        final OptAdInfoInner realAdInfo = adInfo;
        int appLogoId = AppContextHolder.getInstance().getAppIcon();
        String appName = AppContextHolder.getInstance().getAppName();
        // An icon id above -1 adds withAppLogo. For example, getAppIcon returning -1 gives a
        // request with only the slot id and the app name.
        SplashAdRequest request = appLogoId > -1 ? new SplashAdRequest.Builder()
            .withSlotId(adUnitId)
            .withAppLogo(appLogoId)
            .withAppName(appName)
            .build() : new SplashAdRequest.Builder()
                .withSlotId(adUnitId)
                .withAppName(appName)
                .build();
        new SplashAdLoader.Builder().withAdLoadListener(new AdLoadListener<SplashAd>() {
            @Override
            public void onAdLoaded(@NonNull SplashAd ad) {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 加载成功，adId：" + realAdUnitId);
                // The price is recorded before notifyLoaded, and a later successful load
                // overwrites splashAd.
                reportBid(ad, realAdInfo);
                splashAd = ad;
                notifyLoaded();
            }

            @Override
            public void onError(@NonNull AdError adError) {
                int errorCode = adError.getCode();
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 加载失败，adId：" + realAdUnitId +" code："+ errorCode + " message：" + adError.getMessage());
                // Failures carry the fixed code -1001 next to the SDK's code and message.
                notifyLoadFailed(-1001, errorCode, adError.getMessage());
            }
        }).build().loadAd(request);
    }
    @Override
    public boolean show(@Nullable Activity activity) {
        if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 开始调用show，adId："+adId);
        // The activity is only checked for null here; the SDK show call below takes no activity
        // argument.
        if (activity == null) {
            logShowError("| activity == null");
            return false;
        }
        // Returns false without registering callbacks when nothing has loaded.
        if (splashAd == null) {
            return false;
        }

        // 广告展示、点击信息回调
        splashAd.setAdInteractionListener(new SplashAdInteractionListener() {
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdError(@NonNull AdError adError) {
                int errorCode = adError.getCode();
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] show失败，adId："+adId+" code："+errorCode+" message："+adError.getMessage());
                notifyShowFailed(-4002, errorCode, platformKey + " | " + adError.getMessage());
            }

            @Override
            public void onAdClicked() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 点击，adId："+adId);
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 关闭，adId："+adId);
                notifyClosed();
            }

            @Override
            public void onAdImpression() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] show成功，adId："+adId);
                notifyShown();
                notifyImpression();
            }

            // Finish and skip are only logged; notifyClosed fires only from onAdClosed or from
            // closeAdActivity.
            @Override
            public void onAdFinished() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] Finish，adId："+adId);
            }

            @Override
            public void onAdSkipped() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] Skip，adId："+adId);
            }
        });
        if (splashAd != null) {
            if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [开屏] 开始show，adId："+adId);
            // Checked again inside the task because destroy may clear splashAd between queueing
            // and running.
            TaskExecutor.getInstance().post(() -> {
                if (splashAd != null) {
                    splashAd.show();
                }
            });
            // true means the show was queued, not that the ad has appeared.
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            // Nulling the field makes later show calls return false and makes any show still
            // queued skip.
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public boolean closeAdActivity() {
        // A null top ad activity means there is nothing to close, and the method returns false.
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null) {
            // check it is a Bigo ad activity
            String windowName = topActivity.getClass().getName();
            // Matching the class name against the Bigo SDK package prefix limits this to the SDK's
            // own activities.
            if (windowName.contains("sg.bigo.ads.")) {
                // just destory the ad activity
                if (!topActivity.isFinishing()) {
                    topActivity.finish();
                    notifyClosed();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void loadSplashWithBid(int orientation, String adUnitId, BidInfo bidInfo) {

    }

    public final void logShowError(String message) {
    }

    // 上报竞价价格，并设置竞价结果回调
    public final void reportBid(final SplashAd ad, OptAdInfoInner adInfo) {
        // Follows the same rules as the banner's reportBid: a missing bid object or a price at or
        // below about 1e-10 returns early. Otherwise the price is set, and when adInfo is present
        // a USD BidInfo is attached.
        if(ad != null && ad.getBid() != null) {
            double price = ad.getBid().getPrice();
            if (price < Double.MIN_VALUE + 1e-10)return;
            setBidPrice(price);
            if (null != adInfo) {
                BidInfo bidInfo = new BidInfo(price, "USD", "", new BidListener() {
                    @Override
                    public void onBidWin(OptAdInfoInner adInfo, OptAdInfoInner winAdInfo) {
                        if (winAdInfo != null) {
                            ad.getBid().notifyWin(winAdInfo.getRealEcpm(), PlatformNames.getPlatformName(winAdInfo.getPlatformId()));
                        } else {
                            ad.getBid().notifyWin(0, "");
                        }
                    }

                    @Override
                    public void onBidLoss(OptAdInfoInner adInfo, OptAdInfoInner winAdInfo, BidStatus bidStatus) {
                        // Example: TIMEOUT gives reason 1 and BID_WIN_NOT_SHOW gives 2, while any
                        // other status keeps 102. The reason is sent with the winner's eCPM and
                        // platform name, or with 0 and an empty name.
                        int bidLossReason = 102;
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            bidLossReason = 2;
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL || bidStatus == BidStatus.TIMEOUT) {
                            bidLossReason = 1;
                        }
                        if (winAdInfo != null) {
                            ad.getBid().notifyLoss(winAdInfo.getRealEcpm(), PlatformNames.getPlatformName(winAdInfo.getPlatformId()), bidLossReason);
                        } else {
                            ad.getBid().notifyLoss(0, "", bidLossReason);
                        }
                    }
                });
                // Storing the BidInfo on adInfo links the auction's result back to this listener.
                bidInfo.setNotifyResult(true);
                adInfo.setBidInfo(bidInfo);
            }
        }
    }
}
