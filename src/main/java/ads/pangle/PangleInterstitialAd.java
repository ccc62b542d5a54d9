/*
 * Wraps a Pangle interstitial: load or onBidResult requests one from the SDK, stores it in
 * interstitialAd and reports notifyLoaded or notifyLoadFailed. show sets an interaction listener
 * and opens the ad in an activity. Only the plain load path calls attachBidInfo, which records the
 * SDK price and attaches a BidInfo that later reports win or loss to the same PAGInterstitialAd.
 */
package ads.pangle;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import adapter.AbstractAdPlatform;
import adapter.AdConfig2;
import app.config.FeatureFlags;
import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

/**
 * Pangle interstitial wrapper. load or onBidResult fills interstitialAd, and show shows it
 * full screen in the given activity.
 */
public class PangleInterstitialAd extends AbstractAdPlatform<PAGInterstitialAd> {

    public final String tag = PangleInterstitialAd.class.getSimpleName();
    public PAGInterstitialAd interstitialAd;
    /**
     * Set by load and logged by show. onBidResult logs its own parameter and does not change this
     * field.
     */
    public String adId = "";
    /**
     * Set by show and cleared on the first onAdShowed, so shown and impression are
     * reported once per show call.
     */
    public boolean showing = false;

    public PangleInterstitialAd(AdConfig2 adConfig) {
        super(adConfig);
    }

    /**
     * A "price" entry of 1.2 in the media extra info gives setBidPrice(1.2) and, if optAdInfoInner
     * is non-null, a USD BidInfo of 1.2. A null ad, null extra info, or a missing, non-Double or
     * near-zero price returns early and sets nothing.
     */
    public final void attachBidInfo(PAGInterstitialAd pangleInterstitialAd, OptAdInfoInner optAdInfoInner) {
        if (pangleInterstitialAd!=null && pangleInterstitialAd.getMediaExtraInfo() != null) {
            double realPriceUsd = 0.0f;
            Double priceObj = 0.0;
            try {
                // A ClassCastException here is swallowed, leaving priceObj at 0.0 so the threshold
                // check below returns.
                priceObj = (Double) pangleInterstitialAd.getMediaExtraInfo().get("price");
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
                        // Any status not named here, including null, maps to "102". Win and loss
                        // both go to the PAGInterstitialAd this BidInfo was built for.
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            lossReason = "2";
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL || bidStatus == BidStatus.TIMEOUT) {
                            lossReason = "1";
                        } else {
                            lossReason = "102";
                        }

                        // Loss carries the shown ad's eCPM and mapped platform name, or 0 and an
                        // empty name when no shown ad is given.
                        if (realShowOptAdInfo != null) {
                            pangleInterstitialAd.loss(realShowOptAdInfo.getRealEcpm(), lossReason, AdNetworkUtils.mapPlatformName(realShowOptAdInfo.getPlatformId()));
                        } else {
                            pangleInterstitialAd.loss(0d, lossReason, "");
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner optAdInfo, OptAdInfoInner realShowOptAdInfo) {
                        if (realShowOptAdInfo != null) {
                            pangleInterstitialAd.win(realShowOptAdInfo.getRealEcpm());
                        } else {
                            pangleInterstitialAd.win(0d);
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
        // Only drops the reference; show then returns false until the next successful
        // load.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void load(String adId, Map<String, Object> localExtra) {
        this.adId = adId;
        OptAdInfoInner optAdInfoInner = null;
        if (null != localExtra) {
            try {
                // A wrong type is swallowed and leaves optAdInfoInner null. attachBidInfo then
                // still sets the bid price but attaches no BidInfo.
                optAdInfoInner = (OptAdInfoInner) localExtra.get("arg_ad_data_info");
            } catch (Exception ignored) {
            }
        }
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [插页] 开始加载，adId：" + adId);
        }
        final OptAdInfoInner adInfo = optAdInfoInner;
        PAGInterstitialAd.loadAd(adId, new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [插页] 加载成功，adId：" + adId);
                }
                // Price and BidInfo are attached before interstitialAd is set and before
                // notifyLoaded, so they are in place when listeners hear of the load. An ad
                // already in interstitialAd is simply overwritten.
                PangleInterstitialAd.this.attachBidInfo(ad, adInfo);
                interstitialAd = ad;
                PangleInterstitialAd.this.notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [插页] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                // A failed load leaves interstitialAd untouched, so an ad loaded earlier can still
                // be shown.
                PangleInterstitialAd.this.notifyLoadFailed(-1001, code, message);
            }
        });
    }

    /**
     * Loads with the bid's ad string in the request and skips attachBidInfo, so this path records
     * no price from media extra info.
     */
    @Override
    public void onBidResult(String adId, BidInfo bid) {
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [插页] 开始加载，adId：" + adId);
        }
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        request.setAdString(bid.getAdString());
        PAGInterstitialAd.loadAd(adId, request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [插页] 加载成功，adId：" + adId);
                }
                interstitialAd = ad;
                PangleInterstitialAd.this.notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                    AdLog.d("third", "[Pangle] [插页] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                PangleInterstitialAd.this.notifyLoadFailed(-1001, code, message);
            }
        });
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.COMMON_FEATURE_ENABLE) {
            AdLog.d("third", "[Pangle] [插页] 开始调用show，adId：" + adId);
        }
        // Both a loaded ad and an activity are required; otherwise nothing is shown and false is
        // returned.
        if (interstitialAd != null && activity != null) {
            showing = true;
            // The listener is replaced on each show. onAdShowed reports shown and impression only
            // while showing is still set from this call.
            interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [插页] show成功，adId：" + adId);
                    }
                    if (showing) {
                        showing = false;
                        PangleInterstitialAd.this.notifyShown();
                        PangleInterstitialAd.this.notifyImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [插页] 点击，adId：" + adId);
                    }
                    PangleInterstitialAd.this.notifyClicked();
                }

                @Override
                public void onAdDismissed() {
                    if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                        AdLog.d("third", "[Pangle] [插页] 关闭，adId：" + adId);
                    }
                    PangleInterstitialAd.this.notifyClosed();
                }
            });
            if (FeatureFlags.COMMON_FEATURE_ENABLE) {
                AdLog.d("third", "[Pangle] [插页] 开始show，adId：" + adId);
            }
            // A true result means the show was requested from the SDK. Shown and impression come
            // later through onAdShowed, and interstitialAd stays set after showing.
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }
}
