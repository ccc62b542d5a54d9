/*
 * Adapts the Bigo SDK interstitial ad to the AbstractAdPlatform contract and reports every SDK
 * outcome through the base class notify methods. load builds a request for the slot id and, on
 * success, stores the ad in interstitialAd. It also passes the bid price to the base class and,
 * when the payload carries an OptAdInfoInner, attaches a BidInfo whose listener forwards auction
 * wins and losses back to the SDK bid. show installs an interaction listener that maps impression,
 * click, close and error events to notify calls, then posts the actual display to TaskExecutor.
 * interstitialAd is the shared state: written by the load callback, read by show and showAd, and
 * cleared by destroy, so show can only succeed after a load has completed.
 */
package ad.platform;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

import ads.lifecycle.ForegroundTracker;

import java.util.Map;

import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import executor.TaskExecutor;

import adapter.AbstractAdPlatform;
import adapter.AdConfig2;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;

public class BigoInterstitialAd extends AbstractAdPlatform<InterstitialAd> {

    /**
     * Used as the prefix of show-failure messages, giving text such as "BigoInterstitialAd | <sdk
     * message>".
     */
    public final String className = BigoInterstitialAd.class.getSimpleName();
    /**
     * Holds the slot id from the most recent load call; it stays empty until load runs and is read
     * only by debug log lines.
     */
    public String adId = "";

    public BigoInterstitialAd(AdConfig2 config) {
        super(config);
    }

    /**
     * Returns false when no ad has loaded. Otherwise it returns true once the display is queued,
     * so true means queued, not displayed; the display is confirmed later through onAdImpression.
     * The activity argument is not used.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Bigo] [插页] 开始调用show，adId：" + adId);
        }
        if (interstitialAd == null) {
            return false;
        }
        // The listener is set again on every show call and replaces any earlier one on the same
        // ad.
        interstitialAd.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdImpression() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [插页] show成功，adId：" + adId);
                }
                // The shown and impression signals both wait for the SDK impression rather than
                // firing when the display is queued.
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onAdClicked() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [插页] 点击，adId：" + adId);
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
                    AdLog.d("third", "[Bigo] [插页] 关闭，adId：" + adId);
                }
                notifyClosed();
            }

            @Override
            public void onAdError(@NonNull AdError error) {
                int code = error.getCode();
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [开屏] show失败，adId：" + adId + " code：" + code + " message：" + error.getMessage());
                }
                // -4002 is passed as the adapter-side code and the SDK error code as the second
                // argument.
                notifyShowFailed(-4002, code, className + " | " + error.getMessage());
            }
        });

        if (interstitialAd != null) {
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Bigo] [插页] 开始show，adId：" + adId);
            }

            // The display runs later on TaskExecutor. showAd re-reads the field, so a destroy that
            // happens before the task runs turns the task into a no-op.
            TaskExecutor.getInstance().post(this::showAd);
            return true;
        }


        return false;
    }

    private void showAd() {
        // A local copy keeps the null check and show() on the same reference even if destroy
        // clears the field between them.
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show();
        }
    }

    /**
     * Releases the SDK ad and clears the field, so a later show returns false; a second call does
     * nothing.
     */
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Finishes the top ad activity from ForegroundTracker only when its class name contains the
     * SDK package prefix and it is not already finishing. It calls notifyClosed itself and returns
     * true only in that case.
     */
    @Override
    public boolean closeAdActivity() {
        Activity activity = ForegroundTracker.getTracker().getTopAdActivity();
        if (activity != null && activity.getClass().getName().contains("sg.bigo.ads.")) {
            if (!activity.isFinishing()) {
                activity.finish();
                notifyClosed();
                return true;
            }
        }
        return false;
    }

    /**
     * Written only by the load callback after bid info is set, and read by show, showAd and
     * destroy.
     */
    public InterstitialAd interstitialAd;

    /**
     * Loading is asynchronous, and the result arrives through the listener below. The payload
     * entry under "arg_ad_data_info" is optional. A missing entry, a null payload or a value of
     * another type (its ClassCastException is swallowed) leaves optAdInfoInner null, so bidding
     * info is skipped.
     */
    @Override
    public void load(String slotId, Map<String, Object> payload) {
        adId = slotId;
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Bigo] [插页] 开始加载，adId：" + slotId);
        }

        OptAdInfoInner optAdInfoInner = null;
        try {
            if (payload != null) {
                optAdInfoInner = (OptAdInfoInner) payload.get("arg_ad_data_info");
            }
        } catch (Exception e) {
        }

        InterstitialAdRequest.Builder rBilder = new InterstitialAdRequest.Builder().withSlotId(slotId);
        InterstitialAdLoader.Builder bilder = new InterstitialAdLoader.Builder();

        // An effectively final copy is needed so that the anonymous listener can capture it.
        OptAdInfoInner finalOptAdInfoInner = optAdInfoInner;
        bilder.withAdLoadListener(new AdLoadListener<InterstitialAd>() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [插页] 加载成功，adId：" + slotId);
                }
                // Bid info is set before the ad is stored and notifyLoaded fires, so anything
                // reacting to the load already sees the bid price.
                setBidInfo(ad, finalOptAdInfoInner);
                interstitialAd = ad;
                notifyLoaded();
            }

            @Override
            public void onError(@NonNull AdError error) {
                int code = error.getCode();
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Bigo] [插页] 加载失败，adId：" + slotId + " code：" + error.getCode() + " message：" + error.getMessage());
                }
                // -1001 is the adapter-side code and the SDK code comes second; unlike show
                // failures, the message carries no class-name prefix.
                notifyLoadFailed(-1001, code, error.getMessage());
            }
        });

        // The listener is attached before build, so the loader created here already reports to it.
        InterstitialAdLoader interstitialAdLoader = bilder.build();
        final InterstitialAdRequest request = rBilder.build();
        interstitialAdLoader.loadAd(request);
    }

    /**
     * Reads the SDK bid price and returns without setting anything when there is no bid or the
     * price is below 1e-10 (zero or negative). For a price of 0.85 it calls setBidPrice(0.85) and,
     * if optAdInfoInner is present, attaches BidInfo(0.85, "USD", "", listener).
     */
    public final void setBidInfo(InterstitialAd interstitialAd, OptAdInfoInner optAdInfoInner) {
        if (interstitialAd != null && interstitialAd.getBid() != null) {
            double price = interstitialAd.getBid().getPrice();
            if (price < 0.0000000001) {
                return;
            }

            setBidPrice(price);

            if (optAdInfoInner != null) {
                // The listener captures the interstitialAd parameter, the loaded ad itself, not
                // the field, so its notifications go to that ad's bid even if the field later
                // changes.
                BidInfo bidInfo = new BidInfo(price, "USD", "", new BidListener() {
                    @Override
                    public void onBidLoss(OptAdInfoInner cur, OptAdInfoInner highest, BidStatus bidStatus) {
                        // Loss reasons map as follows: BID_WIN_NOT_SHOW gives 2, AD_LOAD_FAIL or
                        // TIMEOUT gives 1, and every other status gives 102.
                        int reason;
                        if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                            reason = 2;
                        } else if (bidStatus == BidStatus.AD_LOAD_FAIL ||
                                bidStatus == BidStatus.TIMEOUT) {
                            reason = 1;
                        } else {
                            reason = 102;
                        }
                        // When the winning entry is known, its real eCPM and the platform name
                        // resolved by PlatformNames are reported; otherwise 0 and an empty name
                        // are sent.
                        if (highest != null) {
                            interstitialAd.getBid().notifyLoss(highest.getRealEcpm(), PlatformNames.getPlatformName(highest.getPlatformId()), reason);
                        } else {
                            interstitialAd.getBid().notifyLoss(0, "", reason);
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner cur, OptAdInfoInner highest) {
                        // Win reporting follows the same rule: the highest entry's eCPM and
                        // platform name when it is present, else 0 and an empty name.
                        if (highest != null) {
                            interstitialAd.getBid().notifyWin(highest.getRealEcpm(), PlatformNames.getPlatformName(highest.getPlatformId()));
                        } else {
                            interstitialAd.getBid().notifyWin(0, "");
                        }
                    }
                });
                // The result-notify flag is set before the BidInfo is attached to optAdInfoInner.
                bidInfo.setNotifyResult(true);
                optAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }

    @Override
    public void onBidResult(String optStatus, BidInfo bidInfo) {

    }
}
