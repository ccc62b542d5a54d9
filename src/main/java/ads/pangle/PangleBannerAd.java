/*
 * Connects a Pangle banner to the app's ad layer. A successful SDK load ends in notifyLoaded and
 * an SDK error ends in notifyLoadFailed. On the plain load path, attachBidInfo first turns the
 * SDK's reported price into this ad's bid price and attaches a BidInfo whose listener later
 * reports win or loss back to the same PAGBannerAd. After a load, show installs a listener that
 * turns SDK show, click and dismiss callbacks into the matching notify calls. A newly loaded
 * banner replaces and destroys the one held before.
 */
package ads.pangle;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import adapter.AbstractBannerAd;
import adapter.AdConfig2;
import app.config.FeatureFlags;
import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;
import executor.TaskExecutor;

/**
 * Pangle banner wrapper. load or loadWithBid fills bannerAd, show puts its view into a
 * container, and destroy releases it on TaskExecutor.
 */
public class PangleBannerAd extends AbstractBannerAd<PAGBannerAd> {

    public final String tag = PangleBannerAd.class.getSimpleName();
    public PAGBannerAd bannerAd;
    /**
     * Set by load and used in the log lines of show and its listener. loadWithBid logs its own
     * parameter and leaves this field unchanged.
     */
    public String adId = "";
    /**
     * Set by show and cleared on the first onAdShowed, so shown and impression are reported
     * once per show call even if the SDK reports the show again.
     */
    public boolean showing = false;

    public PangleBannerAd(AdConfig2 adTypeConfig) {
        super(adTypeConfig);
    }

    @Override
    public boolean show(ViewGroup container) {
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [Banner] 开始调用show，adId：" + adId);
        }
        // Without a loaded banner nothing is attached and false is returned, so callers can tell
        // an unready ad from a started show.
        if (bannerAd != null) {
            showing = true;
            // A new listener is set on every call and replaces the one from any earlier show, so
            // only the latest call's showing flag decides whether shown and impression are
            // reported.
            bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [Banner] show成功，adId：" + adId);
                    }
                    if (showing) {
                        showing = false;
                        PangleBannerAd.this.notifyShown();
                        PangleBannerAd.this.notifyImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [Banner] 点击，adId：" + adId);
                    }
                    PangleBannerAd.this.notifyClicked();
                }

                @Override
                public void onAdDismissed() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [Banner] 关闭，adId：" + adId);
                    }
                    PangleBannerAd.this.notifyClosed();
                }
            });
            if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                AdLog.d("third", "[Pangle] [Banner] 开始show，adId：" + adId);
            }
            // Clearing first leaves the banner view as the container's only child. A true result
            // only means the view was attached; shown and impression wait for onAdShowed.
            container.removeAllViews();
            container.addView(bannerAd.getBannerView());
            return true;
        }
        return false;
    }

    /**
     * Reads the "price" entry of the ad's media extra info and turns it into this ad's bid price.
     * When optAdInfoInner is given, it also builds a USD BidInfo whose listener reports the
     * auction outcome to pangleBannerAd. For example, a price of 0.85 gives setBidPrice(0.85) and
     * BidInfo(0.85, "USD", "", listener). A null ad, null extra info, or a missing, non-Double or
     * near-zero price leaves both untouched.
     */
    public final void attachBidInfo(PAGBannerAd pangleBannerAd, OptAdInfoInner optAdInfoInner) {
        if (pangleBannerAd!=null && pangleBannerAd.getMediaExtraInfo() != null) {
            double realPriceUsd = 0.0f;
            Double priceObj = 0.0;
            try {
                // A value that is not a Double throws ClassCastException, which is swallowed.
                // priceObj then keeps 0.0, so the threshold check below returns.
                priceObj = (Double) pangleBannerAd.getMediaExtraInfo().get("price");
            } catch (Exception e) {
            }
            if (priceObj != null) {
                realPriceUsd = priceObj;
            }

            // Prices below 1e-10 count as no price, so neither the bid price nor a BidInfo is set.
            if (realPriceUsd < 1e-10) {
                return;
            }

            setBidPrice(realPriceUsd);

            if (optAdInfoInner != null) {
                final double newRealPriceUrl = realPriceUsd;
                BidInfo bidInfo = new BidInfo(newRealPriceUrl, "USD", "", new BidListener() {
                    @Override
                    public void onBidLoss(OptAdInfoInner optAdInfo, OptAdInfoInner realShowOptAdInfo, BidStatus bidStatus) {
                        String lossReason;
                        // Only these three reason strings are ever sent. Any status not named
                        // here, including null, falls through to "102".
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            lossReason = "2";
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL || bidStatus == BidStatus.TIMEOUT) {
                            lossReason = "1";
                        } else {
                            lossReason = "102";
                        }

                        // The loss carries the eCPM and mapped platform name of the ad that was
                        // actually shown. When no such ad is given, it reports 0 and an empty
                        // name.
                        if (realShowOptAdInfo != null) {
                            pangleBannerAd.loss(realShowOptAdInfo.getRealEcpm(), lossReason, AdNetworkUtils.mapPlatformName(realShowOptAdInfo.getPlatformId()));
                        } else {
                            pangleBannerAd.loss(0d, lossReason, "");
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner optAdInfo, OptAdInfoInner realShowOptAdInfo) {
                        // Win reports the shown ad's eCPM, or 0 when none is given.
                        if (realShowOptAdInfo != null) {
                            pangleBannerAd.win(realShowOptAdInfo.getRealEcpm());
                        } else {
                            pangleBannerAd.win(0d);
                        }
                    }
                });
                bidInfo.setNotifyResult(true);
                optAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }

    @Override
    public void load(String adId, int sizeType, Map<String, Object> localExtra) {
        this.adId = adId;
        OptAdInfoInner optAdInfoInner = null;
        if (null != localExtra) {
            try {
                // A missing key leaves optAdInfoInner null, and so does a value of another type,
                // whose cast failure is swallowed. attachBidInfo then still sets the bid price but
                // attaches no BidInfo.
                optAdInfoInner = (OptAdInfoInner) localExtra.get("arg_ad_data_info");
            } catch (Exception ignored) {
            }
        }
        // Size type 1001 requests 320x50; every other size type requests 300x250.
        PAGBannerSize size = sizeType == 1001 ? PAGBannerSize.BANNER_W_320_H_50 : PAGBannerSize.BANNER_W_300_H_250;
        PAGBannerRequest request = new PAGBannerRequest(size);
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [Banner] 开始加载，adId：" + adId);
        }
        final OptAdInfoInner adInfo = optAdInfoInner;
        PAGBannerAd.loadAd(adId, request, new PAGBannerAdLoadListener() {
            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [Banner] 加载成功，adId：" + adId);
                }
                // attachBidInfo runs before bannerAd is set and before notifyLoaded, so eCPM and
                // BidInfo are in place when listeners learn of the load.
                PangleBannerAd.this.attachBidInfo(ad, adInfo);
                // The previous ad is destroyed only if it is a different object. A repeated
                // delivery of the same instance is therefore not destroyed right after being
                // stored.
                if (bannerAd != null && bannerAd != ad) {
                    bannerAd.destroy();
                }
                bannerAd = ad;
                PangleBannerAd.this.notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [Banner] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                // A failed load leaves bannerAd as it was, so a banner loaded earlier can still be
                // shown.
                PangleBannerAd.this.notifyLoadFailed(-1001, code, message);
            }
        });
    }

    @Override
    public void loadWithBid(String adId, int sizeType, BidInfo bid, Map<String, Object> localExtra) {
        // Uses the same size choice as load and sends the bid's ad string with the request. This
        // path reads no price, so no bid price or BidInfo comes from media extra info.
        PAGBannerSize size = sizeType == 1001 ? PAGBannerSize.BANNER_W_320_H_50 : PAGBannerSize.BANNER_W_300_H_250;
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [Banner] 开始加载，adId：" + adId);
        }
        PAGBannerRequest request = new PAGBannerRequest(size);
        request.setAdString(bid.getAdString());
        PAGBannerAd.loadAd(adId, request, new PAGBannerAdLoadListener() {
            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [Banner] 加载成功，adId：" + adId);
                }
                // Same replacement rule as in load: only a different, earlier ad is destroyed.
                if (bannerAd != null && bannerAd != ad) {
                    bannerAd.destroy();
                }
                bannerAd = ad;
                PangleBannerAd.this.notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [Banner] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                PangleBannerAd.this.notifyLoadFailed(-1001, code, message);
            }
        });
    }

    @Override
    public void destroy() {
        // Runs asynchronously, so bannerAd can still be non-null right after destroy returns.
        // Errors from destroy are printed and swallowed, and bannerAd ends null either way.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (bannerAd!=null){
                    try {
                        bannerAd.destroy();
                    } catch (Throwable e) {
                        try {
                            e.printStackTrace();
                        } finally {
                            bannerAd = null;
                        }
                    }
                    bannerAd = null;
                }
            }
        });
    }
}
