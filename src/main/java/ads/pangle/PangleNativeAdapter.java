/*
 * Wraps a Pangle native ad: load or loadWithBid requests a PAGNativeAd, stores it in nativeAd and
 * reports notifyLoaded or notifyLoadFailed. A null ad from onAdLoaded is treated as a failed fill.
 * show builds a PangleNativeAd from the stored ad and lets it render into a NativeAdView2. On the
 * plain load path, attachBidInfo records the SDK price and attaches a BidInfo that reports win or
 * loss back to the same PAGNativeAd.
 */
package ads.pangle;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import adapter.AdAdapter;
import adapter.NativeAdConfig;
import render.NativeAdView2;
import app.config.FeatureFlags;
import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

/**
 * Pangle native wrapper. load or loadWithBid fills nativeAd, and show binds it into a
 * NativeAdView2 through a PangleNativeAd.
 */
public class PangleNativeAdapter extends AdAdapter<PAGNativeAd> {

    public final String tag = PangleNativeAdapter.class.getSimpleName();
    public PAGNativeAd nativeAd;
    /**
     * Set by load and passed to the PangleNativeAd built by show. loadWithBid leaves this field
     * unchanged.
     */
    public String adId = "";

    public PangleNativeAdapter(NativeAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public boolean show(NativeAdView2 container) {
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [原生] 开始调用show，adId：" + adId);
        }
        // super.show runs first on every call, even when the checks below fail and false is
        // returned.
        super.show(container);
        // If the container is null, has no context, or no ad is loaded, false is returned and no
        // wrapper is built.
        if (container != null && container.getContext() != null && nativeAd != null) {
            if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                AdLog.d("third", "[Pangle] [原生] 开始show，adId：" + adId);
            }
            // Each show builds a new PangleNativeAd wrapper, and render's result becomes this
            // method's result.
            PangleNativeAd pangleNativeAd = new PangleNativeAd(nativeAd, this, adId);
            return pangleNativeAd.render(container);
        }
        return false;
    }

    /**
     * Reads "price" from the ad's media extra info. A value of 0.5 gives setBidPrice(0.5) and,
     * when optAdInfoInner is non-null, a USD BidInfo of 0.5. A null ad, null extra info, or a
     * non-Double or near-zero price sets nothing.
     */
    public final void attachBidInfo(PAGNativeAd pangleNativeAd, OptAdInfoInner optAdInfoInner) {
        if (pangleNativeAd!=null && pangleNativeAd.getMediaExtraInfo() != null) {
            double realPriceUsd = 0.0f;
            Double priceObj = 0.0;
            try {
                // A ClassCastException is swallowed, leaving priceObj at 0.0, so the method
                // returns at the threshold check.
                priceObj = (Double) pangleNativeAd.getMediaExtraInfo().get("price");
            } catch (Exception e) {
            }
            if (priceObj != null) {
                realPriceUsd = priceObj;
            }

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
                        // Only "2", "1" or "102" are sent as loss reasons. Any status not listed,
                        // including null, gives "102".
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            lossReason = "2";
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL || bidStatus == BidStatus.TIMEOUT) {
                            lossReason = "1";
                        } else {
                            lossReason = "102";
                        }

                        // Loss reports the shown ad's eCPM and mapped platform name, or 0 and an
                        // empty name. Win likewise reports the shown ad's eCPM, or 0.
                        if (realShowOptAdInfo != null) {
                            pangleNativeAd.loss(realShowOptAdInfo.getRealEcpm(), lossReason, AdNetworkUtils.mapPlatformName(realShowOptAdInfo.getPlatformId()));
                        } else {
                            pangleNativeAd.loss(0d, lossReason, "");
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner optAdInfo, OptAdInfoInner realShowOptAdInfo) {
                        if (realShowOptAdInfo != null) {
                            pangleNativeAd.win(realShowOptAdInfo.getRealEcpm());
                        } else {
                            pangleNativeAd.win(0d);
                        }
                    }
                });
                bidInfo.setNotifyResult(true);
                optAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }

    @Override
    public void destroy() {
        // After this, show returns false until the next successful load.
        nativeAd = null;
    }

    @Override
    public void load(String adId, Map<String, Object> localExtra) {
        this.adId = adId;
        OptAdInfoInner optAdInfoInner = null;
        if (null != localExtra) {
            try {
                // A wrong type is swallowed and leaves optAdInfoInner null, so attachBidInfo sets
                // the bid price without a BidInfo.
                optAdInfoInner = (OptAdInfoInner) localExtra.get("arg_ad_data_info");
            } catch (Exception ignored) {
            }
        }
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [原生] 开始加载，adId：" + adId);
        }
        final OptAdInfoInner adInfo = optAdInfoInner;
        PAGNativeAd.loadAd(adId, new PAGNativeRequest(), new PAGNativeAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [原生] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                // A load error leaves nativeAd as it was, so an ad loaded earlier remains
                // showable.
                PangleNativeAdapter.this.notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGNativeAd ad) {
                // This call runs before the null check and does nothing for a null ad. Running
                // before notifyLoaded puts price and BidInfo in place when listeners hear of the
                // load.
                PangleNativeAdapter.this.attachBidInfo(ad, adInfo);
                // nativeAd is overwritten even with null, so a no-fill result discards any ad
                // loaded earlier and show then returns false.
                nativeAd = ad;
                if (ad == null) {
                    // No-fill is reported as a load failure with -1 as the SDK code and a fixed
                    // message, and the method returns before notifyLoaded.
                    PangleNativeAdapter.this.notifyLoadFailed(-1001, -1, "feedAdListener loaded success .but ad no fill ");
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [原生] 加载失败，adId：" + adId + " code：-1001" +
                                " message：feedAdListener loaded success .but ad no fill ");
                    }
                    return;
                }
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [原生] 加载成功，adId：" + adId);
                }
                PangleNativeAdapter.this.notifyLoaded();
            }
        });
    }

    /**
     * Sends the bid's ad string with the request. This path skips attachBidInfo and does not
     * update the adId field, but handles a null ad and errors the same way as load.
     */
    @Override
    public void loadWithBid(String adId, BidInfo bid) {
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [原生] 开始加载，adId：" + adId);
        }
        PAGNativeRequest request = new PAGNativeRequest();
        request.setAdString(bid.getAdString());
        PAGNativeAd.loadAd(adId, request, new PAGNativeAdLoadListener() {
            @Override
            public void onAdLoaded(PAGNativeAd ad) {
                nativeAd = ad;
                if (ad == null) {
                    PangleNativeAdapter.this.notifyLoadFailed(-1001, -1, "feedAdListener loaded success .but ad no fill ");
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [原生] 加载失败，adId：" + adId + " code：-1001" +
                                " message：feedAdListener loaded success .but ad no fill ");
                    }
                    return;
                }
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [原生] 加载成功，adId：" + adId);
                }
                PangleNativeAdapter.this.notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [原生] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                PangleNativeAdapter.this.notifyLoadFailed(-1001, code, message);
            }
        });
    }
}
