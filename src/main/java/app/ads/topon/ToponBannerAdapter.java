/*
 * Wraps a TopOn ATBannerView so the ad manager can load, show and destroy a banner through the
 * AbstractBannerAd contract. load builds a new view sized from the screen width. It attaches one
 * listener for per-source bidding events and another for load, show, click and close, then starts
 * loading. The listeners turn SDK callbacks into the base class's notify calls and eCPM setters.
 * State is shared with the platform object registered under id 26, which keeps a set of loaded ad
 * ids: a successful load adds adId, and prepareShow, show and load remove it. A load that finds
 * adId already in that set is reported as failed.
 */
package app.ads.topon;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.jalvator.ads.adapter.topon.ToponPlatform;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import adapter.AbstractBannerAd;
import adapter.AdConfig2;
import base.AdPlatform;
import app.adloader.AdPlatformManager;
import model.AdInfo;
import core.AppContextHolder;
import bid.BidInfo;
import app.config.FeatureFlags;
import executor.TaskExecutor;
import ads.lifecycle.TaskScheduler;

public class ToponBannerAdapter extends AbstractBannerAd<ATBannerView> {
    public final String tag = ToponBannerAdapter.class.getSimpleName();

    /**
     * Placement id from the latest load; it is the key used in the platform's loaded-id set and in
     * every log line.
     */
    public String adId = "";
    /**
     * Pixel height computed in load and applied when the view is attached to a group.
     */
    public int height = 0;
    /**
     * Mapped network id from the loaded ad; while it is -1, the notify calls use their variants
     * without a network id.
     */
    public int networkFirmId = -1;
    /**
     * eCPM estimate produced during bidding; onBannerLoaded uses it as the second fallback.
     */
    public double ecpm = 0.0D;

    public ATBannerView bannerView;
    /**
     * Delayed estimate scheduled in onAdSourceBiddingFilled; destroy and onBannerLoaded cancel it.
     */
    public RunnableScheduledFuture<?> biddingTimeoutTask;

    public ToponBannerAdapter(AdConfig2 config) {
        super(config);
    }

    @Override
    public void prepareShow() {
        // Clearing the loaded-id entry here means a later load of the same adId is not rejected as
        // a duplicate.
        resetLoadState();
        unregisterLoadedAdId();
    }

    @Override
    public boolean show(final ViewGroup group) {
        resetLoadState();
        unregisterLoadedAdId();

        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [Banner] 开始调用show，adId：" + adId);
        }

        if (bannerView != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [Banner] 开始show，adId：" + adId);
            }

            // Capturing the current view lets the posted task skip attaching if destroy or a new
            // load replaced bannerView before it ran.
            final ATBannerView view = bannerView;
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (view == bannerView) {
                        addBannerToGroup(group);
                    }
                }
            });
            // Returns true once a view exists, before it is actually attached, because attaching
            // happens later on TaskExecutor.
            return true;
        }
        return false;
    }

    private void addBannerToGroup(ViewGroup group) {
        // Width is match-parent (-1) and height is the value from load.
        group.addView(bannerView, new ViewGroup.LayoutParams(-1, height));
    }

    public final void registerLoadedAdId() {
        // If platform 26 is not a ToponPlatform, nothing is recorded; onBannerLoaded then fails
        // with -2006 before reaching this.
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).addLoadedAdId(adId);
        }
    }

    public final void unregisterLoadedAdId() {
        AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
        if (adPlatform instanceof ToponPlatform) {
            ((ToponPlatform) adPlatform).removeLoadedAdId(adId);
        }
    }

    /**
     * For networks accepted by EcpmHelper.isAdmobNetwork, the bid price is the caller's value,
     * which is the fallback ecpms from onBannerLoaded. Other networks use the SDK's getEcpm. A
     * null info leaves the bid price unset.
     */
    public final void reportEcpm(ATAdInfo atAdInfo, double defaultEcpm) {
        if (atAdInfo == null) {
            return;
        }

        if (EcpmHelper.isAdmobNetwork(atAdInfo.getNetworkFirmId())) {
            double ecpms = defaultEcpm;
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Topon] [Banner] 计算ecpm2：" + ecpms);
            }
            setBidPrice(ecpms);
        } else {
            setBidPrice(atAdInfo.getEcpm());
        }
    }

    @Override
    public boolean isNotReady() {
        return this.bannerView == null
                || this.bannerView.checkAdStatus() == null
                || !this.bannerView.checkAdStatus().isReady();
    }

    @Override
    public void destroy() {
        // The pending estimate is cancelled first so it cannot read a destroyed view; afterwards
        // show returns false and isNotReady returns true until the next load.
        if (biddingTimeoutTask != null) {
            TaskScheduler.cancelTask(biddingTimeoutTask);
            biddingTimeoutTask = null;
        }
        if (this.bannerView != null) {
            this.bannerView.destroy();
        }
        this.bannerView = null;
    }

    @Override
    public void load(final String adId, final int sizeType, Map<String, Object> params) {
        this.adId = adId;
        // Resetting here keeps an estimate from a previous load from being used as a fallback for
        // this one.
        this.ecpm = 0.0D;

        Context context = AppContextHolder.getInstance().getContext();
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Topon] [Banner] 开始加载，adId：" + adId);
        }

        // Banner height is derived from the screen width and the format's aspect ratio
        float ratio = sizeType == 1002 ? 1.2F : 6.4F;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // For a 1080-pixel-wide screen, sizeType 1002 gives 1080 / 1.2 = 900, and any other type
        // gives 1080 / 6.4 = 168.75, truncated to 168.
        this.height = ((int) (width / ratio));

        if (this.bannerView != null) {
            // The old view is destroyed before it is replaced, so its listeners stop reporting
            // into this adapter.
            this.bannerView.destroy();
        }
        this.bannerView = new ATBannerView(context);
        this.bannerView.setPlacementId(adId);
        // The view's own height wraps its content; show attaches it with the computed height
        // instead.
        this.bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, -2));

        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("adaptive_type", 0);
        localExtra.put("adaptive_orientation", 0);
        localExtra.put("adaptive_width", width);
        this.bannerView.setLocalExtra(localExtra);

        // Only the bidding callbacks act; the attempt and load-source callbacks are empty.
        this.bannerView.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            public void onAdSourceBiddingAttempt(final ATAdInfo atAdInfo) {
                if (atAdInfo != null && FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] Source开始竞价，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId());
                }
            }

            public void onAdSourceBiddingFilled(final ATAdInfo atAdInfo) {
                if (atAdInfo != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [Banner] Source竞价成功，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    // For mapped id 4, an eCPM estimate runs 30 ms later unless onBannerLoaded
                    // cancels it first. Each fill overwrites the stored task reference.
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        biddingTimeoutTask = TaskScheduler.scheduleTask(new Runnable() {
                            public void run() {
                                estimateEcpmFromBidding(atAdInfo);
                            }
                        }, 30L, TimeUnit.MILLISECONDS);
                    }
                }
            }

            private void estimateEcpmFromBidding(ATAdInfo atAdInfo) {
                if (bannerView != null && atAdInfo != null) {
                    // The estimate is stored in ecpm so onBannerLoaded can fall back to it, and it
                    // is also reported as the bid value.
                    ecpm = EcpmHelper.getLoadManagerEcpm(bannerView, atAdInfo, "d");
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [Banner] 计算ecpm1：" + ecpm);
                    }
                    notifyBidEcpm(ecpm, 4);
                } else {
                    // Without a view or ad info, the bid is still answered, with 0.
                    notifyBidEcpm(0.0D, 4);
                }
            }

            public void onAdSourceBiddingFail(final ATAdInfo atAdInfo, AdError error) {
                if (atAdInfo != null) {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Topon] [Banner] Source竞价失败，adId：" + adId + " atAdInfo:" + atAdInfo.getAdsourceId() + " ecpm:" + atAdInfo.getEcpm());
                    }
                    if (EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId()) == 4) {
                        // Bid failures from other networks are only logged.
                        notifyBidFailed(4);
                    }
                }
            }

            public void onAdSourceAttempt(final ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {}

            @Override
            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {}
        });

        this.bannerView.setBannerAdListener(new ATBannerExListener() {
            public void onDeeplinkCallback(boolean isSuccess, ATAdInfo atAdInfo, boolean isRefresh) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {}

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {}

            // Handled the same way as onBannerShow, so each auto-refresh is reported as another
            // show.
            public void onBannerAutoRefreshed(final ATAdInfo atAdInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] show成功，adId：" + adId);
                }
                if (networkFirmId > -1) {
                    notifyShown(networkFirmId);
                    // For mapped id 4, a paid event built from the shown ad's info is tracked
                    // alongside the show.
                    if (networkFirmId == 4) {
                        final AdInfo admobAdInfo = EcpmHelper.createBidResult(atAdInfo, 1);
                        trackPaid(admobAdInfo);
                    }
                } else {
                    notifyShown();
                }
            }

            public void onBannerClicked(final ATAdInfo atAdInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] 点击，adId：" + adId);
                }
                if (networkFirmId > -1) {
                    notifyClicked(networkFirmId);
                } else {
                    notifyClicked();
                }
            }

            public void onBannerShow(final ATAdInfo atAdInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] show成功，adId：" + adId);
                }
                if (networkFirmId > -1) {
                    notifyShown(networkFirmId);
                    if (networkFirmId == 4) {
                        final AdInfo admobAdInfo = EcpmHelper.createBidResult(atAdInfo, 1);
                        trackPaid(admobAdInfo);
                    }
                } else {
                    notifyShown();
                }
            }

            public void onBannerClose(final ATAdInfo atAdInfo) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] 关闭，adId：" + adId);
                }
                notifyClosed();
            }

            public void onBannerLoaded() {
                // Stays 0 unless the top ad maps to network 4, so setLoadedEcpm receives 0 for
                // every other network.
                double ecpms = 0.0D;
                if (bannerView != null && bannerView.checkAdStatus() != null && bannerView.checkAdStatus().getATTopAdInfo() != null) {
                    ATAdInfo atAdInfo = bannerView.checkAdStatus().getATTopAdInfo();
                    if (atAdInfo != null) {
                        networkFirmId = EcpmHelper.mapNetworkFirmId(atAdInfo.getNetworkFirmId());
                        if (networkFirmId == 4) {
                            if (biddingTimeoutTask != null) {
                                // Loading has finished, so the delayed estimate is no longer
                                // needed.
                                TaskScheduler.cancelTask(biddingTimeoutTask);
                            }
                            // Fallback chain: the ecpm read from the ad info, then the earlier
                            // estimate in the field ecpm, then estimateEcpm with bounds 2.5 and
                            // 20.5. Writing !(x > 0) also treats NaN as missing.
                            ecpms = EcpmHelper.getBannerEcpm(atAdInfo);
                            if (!(ecpms > 0.0D)) {
                                ecpms = ecpm;
                                if (!(ecpms > 0.0D)) {
                                    ecpms = EcpmHelper.estimateEcpm(2.5D, 20.5D, atAdInfo.getPlacementId());
                                }
                            }
                        }
                    }
                }
                setLoadedEcpm(ecpms);
                AdPlatform adPlatform = AdPlatformManager.getInstance().getPlatform(26);
                if (adPlatform instanceof ToponPlatform) {
                    // A repeat load of an adId that was registered and not yet shown or reloaded
                    // fails with -2009. This is why prepareShow, show and load unregister first.
                    if (((ToponPlatform) adPlatform).hasLoadedAdId(adId)) {
                        notifyLoadFailed(-2009, 0, "load interstitial exception, platformId = 26error : ad has loaded adId : " + adId);
                    } else if (bannerView != null && bannerView.checkAdStatus() != null && bannerView.checkAdStatus().getATTopAdInfo() != null) {
                        final ATAdInfo atAdInfo2 = bannerView.checkAdStatus().getATTopAdInfo();
                        // An ad served through the custom adapter checked by isCustomAdmob is
                        // turned into failure code 3 after the load state is reset.
                        if (atAdInfo2 != null && EcpmHelper.isCustomAdmob(atAdInfo2.getExtInfoMap())) {
                            resetLoadState();
                            if (FeatureFlags.enabled) {
                                AdLog.d("third", "[Topon] [Banner] 加载到自定义Adapter，强制失败，adId：" + adId);
                            }
                            notifyLoadFailed(3, 0, "load failed custom");
                        } else {
                            // The id is registered before notifyLoaded, so a second load of the
                            // same adId before show is rejected.
                            registerLoadedAdId();
                            if (atAdInfo2 != null) {
                                // Recomputed from the same top ad info, so it matches the value
                                // set above when that branch ran.
                                networkFirmId = EcpmHelper.mapNetworkFirmId(atAdInfo2.getNetworkFirmId());
                            }
                            reportEcpm(atAdInfo2, ecpms);
                            if (FeatureFlags.enabled) {
                                AdLog.d("third", "[Topon] [Banner] 加载成功，adId：" + adId);
                            }
                            if (networkFirmId > -1) {
                                notifyLoaded(networkFirmId);
                            } else {
                                notifyLoaded();
                            }
                        }
                    } else {
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Topon] [Banner] 加载失败，adId：" + adId + " code：-9999" + " message：failedToReceiveAd");
                        }
                        // Reached when the view or its status lost its top ad info between the two
                        // checks.
                        notifyLoadFailed(-9999, 0, "failedToReceiveAd");
                    }
                } else {
                    // Platform 26 is missing or is not a ToponPlatform.
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 26error : adPlatform error adId : " + adId);
                }
            }

            public void onBannerFailed(AdError adError) {
                // Clearing the loaded eCPM keeps a failed load from carrying a price forward.
                setLoadedEcpm(0.0D);
                String errorStr = "failedToReceiveAd";
                int errorCode = -100;
                if (adError != null) {
                    String errorCodeStr = adError.getCode();
                    errorStr = adError.getDesc();
                    try {
                        // A code such as "4001" becomes 4001. A non-numeric code, or a null
                        // adError, leaves the default -100, while the outer code is always -1001.
                        errorCode = Integer.parseInt(errorCodeStr);
                    } catch (Exception ex) {
                    }
                }
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Topon] [Banner] 加载失败，adId：" + adId + " code：" + errorCode + " message：" + errorStr);
                }
                notifyLoadFailed(-1001, errorCode, errorStr);
            }
        });

        if (bannerView.checkAdStatus() == null || !bannerView.checkAdStatus().isReady()) {
            // Removes adId unless the new view already reports ready, so a registration left from
            // an earlier load does not trip the duplicate check in onBannerLoaded.
            unregisterLoadedAdId();
        }
        this.bannerView.loadAd();
    }

    @Override
    public void loadWithBid(String adId, int sizeType, BidInfo bidInfo, Map<String, Object> params) {
    }
}
