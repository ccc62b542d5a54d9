/*
 * Adapts an AdMob rewarded ad to the AdAdapter2 lifecycle. load posts to the main thread, reads an
 * optional floor and server cpm from adKeyInfo, and requests the ad with that floor. On success it
 * wires paid-event and full-screen callbacks that forward to the notify methods, then reports the
 * bid and the load through reportBidWithFloor or reportBidWithFloorAndCode. show needs a prior
 * successful load, and the ad reference is dropped once it is shown, so each load serves one show.
 * The adSourceId and adSourceInstanceId fields, refreshed at load and at show, decide whether
 * callbacks carry a platform code.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adapter.AdAdapter2;
import adapter.AdConfig2;

import app.adloader.AdConfigManager2;

import core.AppContextHolder;

import bid.BidInfo;

import util.CommonUtil;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import ecpm.EcpmReporter;
import ecpm.EcpmUtils;

import app.config.FeatureFlags;

import java.util.Map;

import ads.lifecycle.ForegroundTracker;

import org.jetbrains.annotations.NotNull;

import model.AdInfo;

public class AdmobRewardedAd extends AdAdapter2<RewardedAd> {

    public final String tag = AdmobRewardedAd.class.getSimpleName();
    public String adUnitId = "";

    public RewardedAd rewardedAd;
    /**
     * Bound to the main looper. load posts its work here so the SDK load call runs on the main
     * thread.
     */
    public Handler handler;

    /**
     * Clicks during the current show. show resets it, and it is compared with the configured click
     * limit.
     */
    public int showCount = 0;
    public String adSourceId = "";
    public String adSourceInstanceId = "";
    /**
     * Normalized floor cpm of the current load. It stays -1 until a load with a positive floor
     * succeeds.
     */
    public double ecpm = -1;

    public AdmobRewardedAd(AdConfig2 adConfig) {
        super(adConfig);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void load(String unitId, Map<String, Object> adKeyInfo) {

        // Test mode swaps in a fixed unit id and ignores unitId.
        if (CommonUtil.isTestMode(getConfig())) {
            this.adUnitId = "ca-app-pub-3940256099942544/5224354917";
        } else {
            this.adUnitId = unitId;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FeatureFlags.enabled) {
                    AdLog.d("third", "[Admob] [激励] 开始加载，adId：" + adUnitId);
                }
                double cpmFloor = -1;
                double cpmServer = -1;

                Context context = AppContextHolder.getInstance().getContext();
                String floor = "";
                // floor is a string divided by 100, so "250" gives 2.5, while the undivided string
                // goes into the request. A failed parse, or a missing or non-double server value,
                // throws an exception that is swallowed, so values not yet set stay -1. Because
                // floor is read first, a bad server value keeps the parsed floor.
                try {
                    if (adKeyInfo != null) {
                        floor = (String) adKeyInfo.get("arg_cpm_for_floor");
                        if (!TextUtils.isEmpty(floor)) {
                            cpmFloor = Double.parseDouble(floor) / 100;
                        } else {
                            cpmFloor = -1;
                        }
                        cpmServer = (double) adKeyInfo.get("arg_cpm_for_server");
                    }
                } catch (Exception e) {
                }
                // Copies into finals because the anonymous callbacks below can only capture
                // effectively final locals.
                final double floorCpm = cpmFloor;
                final double serverCpm = cpmServer;
                RewardedAd.load(context, adUnitId, AdmobAdUtils.createRequestWithBid(context, floor).build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // Load failures are reported to EcpmReporter only for floor-priced
                        // requests.
                        if (floorCpm > 0) {
                            EcpmReporter.getInstance().reportLoadFailed(adUnitId, floorCpm);
                        }
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Admob] [激励] 加载失败，adId：" + adUnitId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());
                        }
                        notifyLoadFailed(-1001, loadAdError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd _rewardedAd) {
                        super.onAdLoaded(_rewardedAd);
                        if (FeatureFlags.enabled) {
                            AdLog.d("third", "[Admob] [激励] 加载成功，adId：" + adUnitId);
                        }
                        rewardedAd = _rewardedAd;
                        // Paid events use whatever source ids the fields hold when the event
                        // fires. For floor-priced loads, a revenue report is sent only when the
                        // normalized paid eCPM differs from the normalized floor kept in ecpm. The
                        // record is flagged as a floor bid either way.
                        rewardedAd.setOnPaidEventListener(adValue -> {
                            AdInfo data = AdmobAdUtils.buildPaidInfo(4, adValue, adSourceId, adSourceInstanceId);
                            if (floorCpm > 0) {
                                if (EcpmUtils.normalize(data.getEcpm()) != ecpm) {
                                    EcpmReporter.getInstance().reportRevenue(adUnitId, data.getEcpm());
                                }
                                data.setFloorBid(true);
                            }

                            notifyPaid(data); //自定义回调
                            trackPaid(data); //全局回调
                        });
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (FeatureFlags.enabled) {
                                    AdLog.d("third", "[Admob] [激励] 点击：" + adUnitId);
                                }
                                int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (platformCode > -1) {
                                    notifyClicked(platformCode);
                                } else {
                                    notifyClicked();
                                }

                                // For example, with a limit of 2 the second click of one show
                                // finishes the ad screen. A limit of 0 or below never closes it.
                                showCount++;

                                // close the ad screen once the configured click limit is reached
                                int showLimitCount = AdConfigManager2.getInstance().getAdmobClickLimit();
                                if (showLimitCount > 0 && showCount >= showLimitCount) {
                                    closeAdActivity();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("third", "[Admob] [激励] 关闭：" + adUnitId);
                                }
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (FeatureFlags.enabled) {
                                    AdLog.d("third", "[Admob] [激励] show失败，adId：" + adUnitId + " code：" + adError.getCode() + " message：" + adError.toString());
                                }
                                notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adUnitId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference makes a second show return false until
                                // another load succeeds.
                                rewardedAd = null;
                                if (FeatureFlags.enabled) {
                                    AdLog.d("third", "[Admob] [激励] show成功：" + adUnitId);
                                }
                                int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (platformCode > -1) {
                                    notifyShown(platformCode);
                                } else {
                                    notifyShown();
                                }

                            }
                        });
                        if (floorCpm > 0) {
                            EcpmReporter.getInstance().reportLoaded(adUnitId, floorCpm);

                            // Stored normalized so that the paid listener compares like with like
                            // against the normalized paid value.
                            ecpm = EcpmUtils.normalize(floorCpm);
                        }
                        // Missing response info, or any exception, falls back to
                        // reportBidWithFloor, so the load is still reported even without a source
                        // id.
                        try {
                            ResponseInfo response = rewardedAd.getResponseInfo();
                            AdapterResponseInfo adapterResponse = response.getLoadedAdapterResponseInfo();
                            if (adapterResponse != null) {
                                adSourceId = adapterResponse.getAdSourceId();
                                adSourceInstanceId = adapterResponse.getAdSourceInstanceId();
                                int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (platformCode > -1) {
                                    reportBidWithFloorAndCode(floorCpm, platformCode, serverCpm);
                                } else {
                                    reportBidWithFloor(floorCpm, serverCpm);
                                }
                            } else {
                                reportBidWithFloor(floorCpm, serverCpm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportBidWithFloor(floorCpm, serverCpm);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [激励] 开始调用show，adId：" + adUnitId);
        }
        // Returns false without a loaded ad or an activity, and leaves state unchanged.
        if (rewardedAd != null && activity != null) {
            try {
                // Refreshes the source ids before showing so that paid, click and reward callbacks
                // see the source that served.
                ResponseInfo response = rewardedAd.getResponseInfo();
                AdapterResponseInfo adapterResponse = response.getLoadedAdapterResponseInfo();
                if (adapterResponse != null) {
                    adSourceId = adapterResponse.getAdSourceId();
                    adSourceInstanceId = adapterResponse.getAdSourceInstanceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FeatureFlags.enabled) {
                AdLog.d("third", "[Admob] [激励] 开始show，adId：" + adUnitId);
            }
            // Resets the click count so the click limit applies per show.
            showCount = 0;
            rewardedAd.show(activity, rewardItem -> onUserEarnedReward(rewardItem));
            return true;
        }
        return false;
    }

    /**
     * Finishes the top ad activity only when its class name contains the AdMob ad activity name
     * and it is not already finishing. Other activities on top are left alone.
     */
    public final void closeAdActivity() {
        final ForegroundTracker tracker = ForegroundTracker.getTracker();
        Activity topActivity = tracker.getTopAdActivity();
        if (topActivity != null) {
            if (topActivity.getClass().getName().contains("com.google.android.gms.ads.AdActivity")) {
                if (!topActivity.isFinishing()) {
                    topActivity.finish();
                }
            }
        }
    }



    /**
     * Forwards the reward amount, and adds the platform code when adSourceId maps to one.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        if (FeatureFlags.enabled) {
            AdLog.d("third", "[Admob] [激励] 获奖，adId：" + adUnitId);
        }
        int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
        if (platformCode > -1) {
            notifyRewarded(rewardItem.getAmount(), platformCode);
        } else {
            notifyRewarded(rewardItem.getAmount());
        }
    }

    /**
     * Values above 1e-12 count as a real floor. A bid price is reported only if the floor beats
     * the last recorded eCPM for "<unit>_4". When nothing is recorded, it must beat the server cpm
     * instead. notifyLoaded always follows.
     */
    public final void reportBidWithFloor(double floorCpm, double serverCpm) {
        if (floorCpm > 0.000000000001) {
            String key = adUnitId + "_" + String.valueOf(4);
            double lastTimeEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if (lastTimeEcpm > 0.000000000001) {
                if (floorCpm > lastTimeEcpm) {
                    setBidPrice(floorCpm);
                }
            } else if (floorCpm > serverCpm) {
                setBidPrice(floorCpm);
            }
        }
        notifyLoaded();
    }

    /**
     * Same bid rule as reportBidWithFloor; it differs only in passing platformCode to
     * notifyLoaded. For example, a floor of 2.5 with a last eCPM of 2.0 sets a bid of 2.5. With no
     * last eCPM and a server cpm of 3.0, no bid is set. notifyLoaded follows in both cases.
     */
    public final void reportBidWithFloorAndCode(double floorCpm, int platformCode, double serverCpm) {
        if (floorCpm > 0.000000000001) {
            String key = adUnitId + "_" + String.valueOf(4);
            double lastTimeEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if (lastTimeEcpm > 0.000000000001) {
                if (floorCpm > lastTimeEcpm) {
                    setBidPrice(floorCpm);
                }
            } else if (floorCpm > serverCpm) {
                setBidPrice(floorCpm);
            }
        }
        notifyLoaded(platformCode);
    }


    @Override
    public void release() {
        // Only drops the reference; no SDK call is made on the ad.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
    }
}
