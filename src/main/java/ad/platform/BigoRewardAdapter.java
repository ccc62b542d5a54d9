/*
 * Wraps a Bigo SDK reward video ad as an AdAdapter2 so the ad framework can load, show and release
 * it. load builds a request for the given slot id, and the loader callback first reports the bid
 * price and then stores the ad in the ad field and calls notifyLoaded. show attaches a listener
 * that turns the SDK's click, close, reward, impression and error callbacks into the framework's
 * notify calls, then posts the real show to TaskExecutor. The ad field is shared by load, show and
 * release, so show returns true only after a load has succeeded and before release runs.
 */
package ad.platform;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import adapter.AdAdapter2;
import adapter.AdConfig2;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

import app.config.FeatureFlags;
import executor.TaskExecutor;

public class BigoRewardAdapter extends AdAdapter2<RewardVideoAd> {

    /**
     * Appended to the SDK message in show failures so the failing adapter can be identified.
     */
    public final String tag = BigoRewardAdapter.class.getSimpleName();

    /**
     * Null until the load callback stores an ad, and null again after release.
     */
    public RewardVideoAd ad;

    /**
     * Used only in log lines; load overwrites it on each call.
     */
    public String adId = "";

    public BigoRewardAdapter(AdConfig2 adConfig) {
        super(adConfig);
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 开始调用show，adId：" + adId);
        // Without a loaded ad no listener is attached and the caller gets false.
        if (null == ad) {
            return false;
        }
        // The listener is attached before the show is posted, so callbacks raised during show are
        // routed to the notify methods.
        ad.setAdInteractionListener(new RewardAdInteractionListener() {

            @Override
            public void onAdClicked() {
                // 广告点击回调
                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 点击，adId：" + adId);
                notifyClicked();

            }

            @Override
            public void onAdOpened() {
                // 广告打开回调

            }

            @Override
            public void onAdClosed() {
                // 广告关闭回调
                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 关闭，adId：" + adId);
                notifyClosed();

            }

            @Override
            public void onAdRewarded() {
                // 激励达成回调
                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 获奖，adId：" + adId);
                // Each reward completion reports a fixed amount of 1.
                notifyRewarded(1);
            }

            @Override
            public void onAdImpression() {

                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] show成功，adId：" + adId);

                // The SDK impression callback drives both the impression and the shown notices, in
                // this order.
                notifyImpression();
                notifyShown();
            }

            @Override
            public void onAdError(@NonNull AdError error) {
                // Called when SDK failed toshow this ad
                int errorCode = error.getCode();
                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] show失败，adId：" + adId + " code：" + errorCode + " message：" + error.getMessage());
                // Show failures carry the adapter code -4002 and the SDK's own code, with the
                // message prefixed by tag.
                notifyShowFailed(-4002, errorCode, tag + " | " + error.getMessage());
            }
        });
        if (null != ad) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 开始show，adId：" + adId);
            // The show runs later on TaskExecutor, so true means the show was requested, not that
            // it appeared.
            TaskExecutor.getInstance().post(this::showAd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the SDK's bid price, records it with setBidPrice and, when ad data is given, attaches
     * a USD BidInfo whose listener passes the framework's win or loss result back to the SDK bid
     * object.
     */
    public final void setupBidding(RewardVideoAd bigoAd, OptAdInfoInner openAppAd) {

        if (null != bigoAd && null != bigoAd.getBid()) {
            double price = bigoAd.getBid().getPrice();

            // A price of zero or below, or a tiny positive one such as 1e-12, returns early, so no
            // bid price is set and no BidInfo is attached.
            if (price < 0.0000000001) {
                return;
            }

            setBidPrice(price);
            if (null != openAppAd) {
                BidInfo bidInfo = new BidInfo(price, "USD", "", new BidListener() {
                    @Override
                    public void onBidWin(OptAdInfoInner bidWinnerInfo, OptAdInfoInner winnerInfo) {
                        if (null != winnerInfo) {
                            // The winner's real eCPM and its short platform name from
                            // PlatformNames are passed to the SDK; without winner data, 0 and an
                            // empty name are sent.
                            bigoAd.getBid().notifyWin(winnerInfo.getRealEcpm(), PlatformNames.getPlatformName(winnerInfo.getPlatformId()));
                        } else {
                            bigoAd.getBid().notifyWin(0, "");
                        }
                    }

                    @Override
                    public void onBidLoss(OptAdInfoInner bidWinnerInfo, OptAdInfoInner lossInfo, BidStatus status) {
                        // Loss reason mapping: BID_WIN_NOT_SHOW gives 2, AD_LOAD_FAIL or TIMEOUT
                        // gives 1, and any other status keeps 102.
                        int reason = 102;
                        if (status == BidStatus.BID_WIN_NOT_SHOW) {
                            reason = 2;
                        } else if (status == BidStatus.AD_LOAD_FAIL
                                || status == BidStatus.TIMEOUT) {
                            reason = 1;
                        }

                        if (null != lossInfo) {
                            bigoAd.getBid().notifyLoss(lossInfo.getRealEcpm(), PlatformNames.getPlatformName(lossInfo.getPlatformId()), reason);
                        } else {
                            bigoAd.getBid().notifyLoss(0, "", reason);
                        }
                    }
                });
                bidInfo.setNotifyResult(true);
                // Attaching to the ad data is what lets the framework call the listener above
                // later.
                openAppAd.setBidInfo(bidInfo);
            }
        }
    }

    private void showAd() {
        // Reading the field once into a local means a release between the null check and show()
        // cannot cause a null dereference.
        RewardVideoAd shown = ad;
        if (shown != null) {
            shown.show();
        }
    }

    @Override
    public void release() {
        if (ad != null) {
            // The SDK ad is destroyed before the field is cleared, and any later show returns
            // false.
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public void load(String adId, Map<String, Object> adConfig) {
        // Stored before the request so the log lines in the callbacks show this slot id.
        this.adId = adId;
        if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 开始加载，adId：" + adId);

        OptAdInfoInner adInfo = null;
        try {
            if (null != adConfig) {
                // A missing entry leaves adInfo null, and a wrong type is caught by the empty
                // catch, so the load goes on and setupBidding only sets the price without
                // attaching a BidInfo.
                adInfo = (OptAdInfoInner) adConfig.get("arg_ad_data_info");
            }
        } catch (Exception e) {

        }
        //使用 RewardVideoAdRequest 来构建激励视频广告的 AdRequest 实例
        RewardVideoAdRequest adRequest =
                new RewardVideoAdRequest.Builder().withSlotId(adId).build();

        // An effectively final copy is needed for the anonymous listener to capture it.
        OptAdInfoInner loadedAdInfo = adInfo;
        // Load an ad
        new RewardVideoAdLoader.Builder()
                .withAdLoadListener(
                        new AdLoadListener<RewardVideoAd>() {
                            @Override
                            public void onAdLoaded(@NonNull RewardVideoAd rewardVideoAd) {
                                // receive an Ad, responsed by callback
                                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 加载成功，adId：" + adId);

                                // Bidding is set up before the ad is stored and notifyLoaded()
                                // fires, so the price is already reported when loaded is reported.
                                setupBidding(rewardVideoAd, loadedAdInfo);

                                // The ad is stored only after bidding is set up, so when
                                // notifyLoaded fires, show can already use it.
                                BigoRewardAdapter.this.ad = rewardVideoAd;
                                notifyLoaded();

                            }

                            @Override
                            public void onError(@NonNull AdError adError) {
                                // Called when SDK failed toload an ad
                                int errorCode = adError.getCode();
                                if (FeatureFlags.enabled) AdLog.d("third", "[Bigo] [激励] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.getMessage());
                                // Load failures carry the adapter code -1001 together with the SDK
                                // code and message.
                                notifyLoadFailed(-1001, errorCode, adError.getMessage());
                            }
                        })
                .build()
                .loadAd(adRequest);
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }

}
