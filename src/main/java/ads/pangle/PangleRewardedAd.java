/*
 * Loads and shows a Pangle rewarded ad through the AdAdapter2 lifecycle and turns SDK callbacks
 * into notifyLoaded, notifyShown, notifyRewarded and the other adapter events. load gets an
 * optional OptAdInfoInner from the params map and, once the ad has loaded, reads the ad's price
 * through applyBidPrice, which can attach a BidInfo whose win and loss callbacks report results
 * back to the ad. loadWithBid instead passes the bid's ad string into the request and sets no
 * price. show works only after a successful load, and it installs the interaction listener before
 * it starts the ad.
 */
package ads.pangle;

import android.app.Activity;

import androidx.annotation.Nullable;

import adapter.AdAdapter2;
import adapter.AdConfig2;
import app.config.FeatureFlags;
import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

public class PangleRewardedAd extends AdAdapter2<PAGRewardedAd> {

    public final String adTag = "PangleInterstitialAd";


    public PAGRewardedAd rewardedAd;
    public String adId = "";
    public boolean pendingShow = false;
    
    /**
     * 应用竞价价格
     */
    public final void applyBidPrice(PAGRewardedAd ad, OptAdInfoInner inner) {
        // The price comes from the ad's media extra info under "price". A missing entry or a value
        // that isn't a Double leaves 0, and the method then returns before setting any price or
        // bid info.
        if (ad != null && ad.getMediaExtraInfo() != null) {
            Double finalP = 0d;
            try {
                Map<String, Object> map;
                map = ad.getMediaExtraInfo();
                finalP = (Double) map.get("price");
            } catch (Exception e) {
                finalP = 0d;
            }
            if (finalP == null) {
                finalP = 0d;
            }
            // Any price at or below 1e-10 counts as no price. For example, 0.0 returns here, while
            // 1.5 goes on to setBidPrice(1.5).
            if (finalP < 0.0000000001d) {
                return;
            }
            setBidPrice(finalP);
            // 竞价模式
            if (inner != null) {
                // The bid is recorded in USD. It is attached only when load found an
                // OptAdInfoInner, but the bid price above is set either way.
                BidInfo bidInfo = new BidInfo(finalP, "USD", "", new BidListener() {
                    @Override
                    public void onBidLoss(OptAdInfoInner winInner, OptAdInfoInner lossInner, BidStatus status) {
                        // Loss reason codes: BID_WIN_NOT_SHOW sends "2", AD_LOAD_FAIL or TIMEOUT
                        // sends "1", and every other status sends "102".
                        String reason = "102";
                        if (status == BidStatus.BID_WIN_NOT_SHOW) {
                            reason = "2";
                        } else if (status == BidStatus.AD_LOAD_FAIL || status == BidStatus.TIMEOUT) {
                            reason = "1";
                        }

                        if (lossInner != null) {
                            // The loss report carries the other party's real eCPM and its channel
                            // name from mapPlatformName. Without that party it sends 0 and an
                            // empty name.
                            ad.loss(lossInner.getRealEcpm(), reason, AdNetworkUtils.mapPlatformName(lossInner.getPlatformId()));
                        } else {
                            ad.loss(0d, reason, "");
                        }
                    }

                    @Override
                    public void onBidWin(OptAdInfoInner winInner, OptAdInfoInner lossInner) {
                        if (lossInner != null) {
                            // A win reports the eCPM of the losing party, or 0 when there is none.
                            ad.win(lossInner.getRealEcpm());
                        } else {
                            ad.win(0d);
                        }
                    }
                });
                bidInfo.setNotifyResult(true);
                inner.setBidInfo(bidInfo);
            }
        }
    }

    public PangleRewardedAd(AdConfig2 config) {
        super(config);
    }

    @Override
    public void release() {
        // Only the reference is dropped, so show returns false until another load succeeds.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public void load(String adId, Map<String, Object> params) {
        this.adId = adId;
        OptAdInfoInner adInfo = null;
        try {
            if (params != null) {
                // A value of the wrong type throws ClassCastException, which is swallowed, so the
                // load goes ahead with no ad info.
                adInfo = (OptAdInfoInner) params.get("arg_ad_data_info");
            }
        } catch (Exception e) {

        }
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Pangle] [激励] 开始加载，adId：" + adId);
        }
        // A final copy is needed because the anonymous load listener captures it.
        final OptAdInfoInner finalAdInfo = adInfo;
        PAGRewardedAd.loadAd(adId, new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 加载成功，adId：" + adId);
                }
                // The price and bid info are applied before rewardedAd is set and notifyLoaded
                // fires, so they are in place by the time listeners hear of the load.
                PangleRewardedAd.this.applyBidPrice(pagRewardedAd, finalAdInfo);
                rewardedAd = pagRewardedAd;
                notifyLoaded();
            }

            @Override
            public void onError(int code, String message) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 加载失败，adId：" + adId + " code：" + code + " message：" + message);
                }
                // The SDK's own code and message are passed along with the adapter's fixed failure
                // code.
                notifyLoadFailed(-1001, code, message);
            }
        });
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Pangle] [激励] 开始加载，adId：" + adId);
        }
        PAGRewardedRequest request = new PAGRewardedRequest();
        // The bid's ad string ties this request to the bid that was already won; the loaded ad
        // gets no applyBidPrice call.
        request.setAdString(bidInfo.getAdString());
        PAGRewardedAd.loadAd(adId, request, new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 加载成功，adId：" + adId);
                }
                rewardedAd = pagRewardedAd;
                notifyLoaded();
            }

            @Override
            public void onError(int i, String s) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 加载失败，adId：" + adId + " code：" + i + " message：" + s);
                }
                notifyLoadFailed(-1001, i, s);
            }
        });
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Pangle] [激励] 开始调用show，adId：" + adId);
        }
        // A null activity or an ad that isn't loaded makes show fail at once, without touching
        // pendingShow.
        if (rewardedAd == null || activity == null) {
            return false;
        }

        // Re-armed on each show call, so the impression is reported once for each call.
        pendingShow = true;
        rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {

            @Override
            public void onAdShowed() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] show成功，adId：" + adId);
                }

                // 只在第一次onAdShowed时上报曝光
                if (pendingShow) {
                    pendingShow = false;

                    notifyShown();
                    notifyImpression();
                }
            }

            @Override
            public void onAdClicked() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 点击，adId：" + adId);
                }

                notifyClicked();
            }

            @Override
            public void onAdDismissed() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 关闭，adId：" + adId);
                }

                notifyClosed();
            }

            @Override
            public void onUserEarnedReward(PAGRewardItem item) {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Pangle] [激励] 获奖，adId：" + adId);
                }
                // Forwards the amount from the SDK's reward item; the reward name isn't used.
                notifyRewarded(item.getRewardAmount());
            }

            @Override
            public void onUserEarnedRewardFail(int p0, String p1) {

            }
        });

        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Pangle] [激励] 开始show，adId：" + adId);
        }
        // Started only after the listener is installed, so the earliest show callback is not
        // missed.
        rewardedAd.show(activity);
        return true;
    }
}
