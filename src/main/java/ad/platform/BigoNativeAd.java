/*
 * Adapts the Bigo SDK native ad to the AdAdapter contract. load follows the same pattern as the
 * interstitial adapter: it requests the slot, records bid info, stores the ad in nativeAd and
 * notifies success or failure. show installs an interaction listener for click, close and error,
 * then renders the ad into a NativeAdView2 through a fresh NativeAdBinder. It applies the app mute
 * setting to video creatives and reports shown and impression itself as soon as rendering
 * succeeds. nativeAd is written by the load callback, read by show and cleared by destroy.
 */
package ad.platform;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

import app.adloader.AdConfigManager2;

import java.util.Map;

import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import adapter.AdAdapter;
import adapter.NativeAdConfig;

import render.NativeAdView2;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.VideoController;

public class BigoNativeAd extends AdAdapter<NativeAd> {

    /**
     * Prefixes show-failure messages, for example "BigoNativeAd | <sdk message>".
     */
    public final String className = BigoNativeAd.class.getSimpleName();
    /**
     * Holds the slot id from the latest load call and is used only in debug log lines.
     */
    public String adId = "";

    public BigoNativeAd(NativeAdConfig config) {
        super(config);
    }

    /**
     * Returns false when the layout, its context or the loaded ad is missing; otherwise it returns
     * whatever NativeAdBinder.render reports.
     */
    @Override
    public boolean show(NativeAdView2 adViewLayout) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Bigo] [原生] 开始调用show，adId：" + adId);
        }

        if (adViewLayout == null
                || adViewLayout.getContext() == null
                || nativeAd == null) {
            return false;
        }

        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Bigo] [原生] 开始show，adId：" + adId);
        }

        // onAdImpression does nothing here because shown and impression are notified after a
        // successful render below.
        nativeAd.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [原生] 点击，adId：" + adId);
                }
                notifyClicked();
            }

            @Override
            public void onAdOpened() {
                // Ad opened to the user.
            }

            @Override
            public void onAdClosed() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [原生] 关闭，adId：" + adId);
                }
                notifyClosed();
            }

            @Override
            public void onAdError(@NonNull AdError error) {
                int code = error.getCode();
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [原生] show失败，adId：" + adId + " code：" + code + " message：" + error.getMessage());
                }
                notifyShowFailed(-4002, code, className + " | " + error.getMessage());
            }
        });
        // A new binder is created on each call; it wraps the layout's first child in an SDK
        // NativeAdView.
        NativeAdBinder nativeAdBinder = new NativeAdBinder(nativeAd);
        boolean flag = nativeAdBinder.render(adViewLayout);

        // Mute is applied only to VIDEO creatives that expose a controller, using the app-wide
        // mute setting from AdConfigManager2.
        if (nativeAd.getCreativeType() == NativeAd.CreativeType.VIDEO) {
            VideoController videoController = nativeAd.getVideoController();
            if (videoController != null) {
                videoController.mute(AdConfigManager2.getInstance().isAppMuteEnabled());
            }
        }

        // When render fails, nothing is notified and show returns false.
        if (flag) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Bigo] [原生] 直接回调show成功，adId：" + adId);
            }
            notifyShown();
            notifyImpression();
        }
        return flag;
    }

    /**
     * Releases the SDK ad and clears the field, so later show calls return false; repeated calls
     * do nothing.
     */
    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public NativeAd nativeAd;

    /**
     * The request is asynchronous and the result arrives through the listener. A missing, null or
     * wrongly typed "arg_ad_data_info" entry leaves optAdInfoInner null, so no BidInfo is
     * attached.
     */
    @Override
    public void load(String slotId, Map<String, Object> payload) {
        adId = slotId;
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Bigo] [原生] 开始加载，adId：" + slotId);
        }

        OptAdInfoInner optAdInfoInner = null;
        try {
            if (payload != null) {
                optAdInfoInner = (OptAdInfoInner) payload.get("arg_ad_data_info");
            }
        } catch (Exception e) {
        }

        NativeAdRequest.Builder rBilder = new NativeAdRequest.Builder().withSlotId(slotId);
        NativeAdLoader.Builder bilder = new NativeAdLoader.Builder();

        OptAdInfoInner finalOptAdInfoInner = optAdInfoInner;
        bilder.withAdLoadListener(new AdLoadListener<NativeAd>() {
            @Override
            public void onAdLoaded(@NonNull NativeAd ad) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [原生] 加载成功，adId：" + slotId);
                }
                // Bid info is recorded before the ad is stored and notifyLoaded fires, so the
                // price is already set when listeners react.
                setBidInfo(ad, finalOptAdInfoInner);
                nativeAd = ad;
                notifyLoaded();
            }

            @Override
            public void onError(@NonNull AdError error) {
                int code = error.getCode();
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [原生] 加载失败，adId：" + slotId + " code：" + error.getCode() + " message：" + error.getMessage());
                }
                // -1001 is the adapter-side code and the SDK error code is the second argument.
                notifyLoadFailed(-1001, code, error.getMessage());
            }
        });

        // The listener was attached before build, so the loader created here reports to it.
        NativeAdLoader interstitialAdLoader = bilder.build();
        final NativeAdRequest request = rBilder.build();
        interstitialAdLoader.loadAd(request);
    }

    /**
     * Skips everything when there is no bid or the price is below 1e-10. For a price of 1.2 it
     * calls setBidPrice(1.2) and attaches a USD BidInfo to optAdInfoInner when that is not null.
     */
    public final void setBidInfo(NativeAd nativeAd, OptAdInfoInner optAdInfoInner) {
        if (nativeAd != null && nativeAd.getBid() != null) {
            double price = nativeAd.getBid().getPrice();
            if (price < 0.0000000001) {
                return;
            }

            setBidPrice(price);

            if (optAdInfoInner != null) {
                // The listener captures the nativeAd parameter rather than the field, so results
                // go to the bid of the ad that was loaded.
                BidInfo bidInfo = new BidInfo(price, "USD", "", new BidListener() {
                    @Override
                    public void onBidLoss(OptAdInfoInner cur, OptAdInfoInner highest, BidStatus bidStatus) {
                        // Loss reasons map as follows: BID_WIN_NOT_SHOW gives 2, AD_LOAD_FAIL or
                        // TIMEOUT gives 1, and any other status gives 102.
                        int reason;
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            reason = 2;
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL ||
                                bidStatus == BidStatus.TIMEOUT) {
                            reason = 1;
                        } else {
                            reason = 102;
                        }
                        // The winner's real eCPM and platform name are sent when highest is known;
                        // otherwise 0 and an empty name are sent.
                        if (highest != null) {
                            nativeAd.getBid().notifyLoss(highest.getRealEcpm(), PlatformNames.getPlatformName(highest.getPlatformId()), reason);
                        } else {
                            nativeAd.getBid().notifyLoss(0, "", reason);
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner cur, OptAdInfoInner highest) {
                        // Same rule as for a loss: the highest entry's eCPM and name when present,
                        // else 0 and an empty name.
                        if (highest != null) {
                            nativeAd.getBid().notifyWin(highest.getRealEcpm(), PlatformNames.getPlatformName(highest.getPlatformId()));
                        } else {
                            nativeAd.getBid().notifyWin(0, "");
                        }
                    }
                });
                bidInfo.setNotifyResult(true);
                optAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }
}
