/*
 * Loads and shows one Google Mobile Ads rewarded interstitial, reporting through the
 * BaseRewardAdapter notify methods and sending floor eCPM data around each load. load switches to
 * the main looper, reads a floor and a server eCPM from the extra parameters and starts the SDK
 * load. On success it attaches paid-event and full-screen callbacks, then decides the bid price
 * before signalling loaded. show hands the stored ad to an Activity. The reward, show and click
 * callbacks turn the loaded ad source id into a platform code and pass it on when one is known.
 * adSourceId, adSourceInstanceId and ecpm are shared by the load callback, the paid handler and
 * show.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import java.util.Map;

import bid.BidInfo;

import org.jetbrains.annotations.NotNull;

import model.AdInfo;

import app.config.FeatureFlags;
import core.AppContextHolder;
import ecpm.EcpmReporter;
import ecpm.EcpmUtils;
import util.CommonUtil;
import adapter.AdConfig2;
import adapter.BaseRewardAdapter;

public class RewardedInterstitialAdapter extends BaseRewardAdapter<RewardedInterstitialAd> {
    public final String logTag = RewardedInterstitialAdapter.class.getSimpleName();

    /**
     * Ad unit id actually requested. It is set by load and read by every later log and report, so
     * it stays empty until load runs.
     */
    public String adId = "";

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last successfully loaded ad. It is cleared once the ad shows or on release, so show returns
     * false until another load succeeds.
     */
    public RewardedInterstitialAd rewardedAd;


    /**
     * Mediation source of the loaded ad, read from the SDK response on load and again on show.
     * getPlatformCode on this value decides whether notifications carry a platform code.
     */
    public String adSourceId = "";
    public String adSourceInstanceId = "";
    /**
     * Normalized floor eCPM, recorded on load only when the floor is positive and otherwise left
     * at -1. The paid handler compares against it to decide whether to report revenue again.
     */
    public double ecpm = -1;

    public RewardedInterstitialAdapter(AdConfig2 config) {
        super(config);
    }


    @Override
    public void onEvent(String eventName, BidInfo bidInfo) {

    }


    @Override
    public void load(String adId, Map<String, Object> extraParams) {
        // In test mode a fixed test ad unit replaces the caller's id, so the id passed in is not
        // used.
        if (CommonUtil.isTestMode(getConfig())) {
            this.adId = "ca-app-pub-3940256099942544/5354046379";
        } else {
            this.adId = adId;
        }
        // Everything below runs on the main looper, so the SDK load starts from the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FeatureFlags.debug) {
                    AdLog.d("third", "[Admob] [激励式插页] 开始加载，adId：" + RewardedInterstitialAdapter.this.adId);
                }
                Context context = AppContextHolder.getInstance().getContext();

                // Both eCPM values default to -1, meaning not used. Example: arg_cpm_for_floor
                // "250" gives a floor of 2.5 after the division by 100, while a missing or empty
                // string leaves it at -1.
                String cpmStr = "";
                double temp = -1;
                double temp2 = -1;
                if (extraParams != null) {
                    try {
                        cpmStr = (String) extraParams.get("arg_cpm_for_floor");
                        if (!TextUtils.isEmpty(cpmStr)) {
                            temp = Double.parseDouble(cpmStr) / 100d;
                        }
                        // If this read throws, only the server value is reset to -1. A floor
                        // already parsed on the line above is kept.
                        temp2 = (double) extraParams.get("arg_cpm_for_server");
                    } catch (Exception e) {
                        //异常按-1处理，表示不使用
                        temp2 = -1;
                    }
                }
                // Copied into finals so the load callbacks and the paid handler can capture the
                // values of this particular load.
                final double floorEcpm = temp;
                final double serverEcpm = temp2;

                String finalCpmStr = cpmStr;
                // The raw floor string is passed to the request builder, not the divided value.
                RewardedInterstitialAd.load(context, RewardedInterstitialAdapter.this.adId, AdmobAdUtils.createRequestWithBid(context, finalCpmStr).build(), new RewardedInterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        super.onAdLoaded(ad);
                        if (FeatureFlags.debug) {
                            AdLog.d("third", "[Admob] [激励式插页] 加载成功，adId：" + RewardedInterstitialAdapter.this.adId);
                        }
                        // Stored before the callbacks are attached so show can find it; this
                        // replaces any earlier loaded ad.
                        rewardedAd = ad;

                        rewardedAd.setOnPaidEventListener(adValue -> handlePaidEvent(floorEcpm, adValue));

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (FeatureFlags.debug) {
                                    AdLog.d("third", "[Admob] [激励式插页] 关闭，adId：" + RewardedInterstitialAdapter.this.adId);
                                }
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (FeatureFlags.debug) {
                                    AdLog.d("third", "[Admob] [激励式插页] show失败，adId：" + RewardedInterstitialAdapter.this.adId + " code：" + adError.getCode() + " message：" + adError.toString());
                                }
                                // Show failures are sent with code -4001, the SDK error code as
                                // the second value, and a message naming the ad unit.
                                notifyShowFailed(-4001, adError.getCode(), logTag + " | adId = " + RewardedInterstitialAdapter.this.adId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference once the ad is shown means a second show
                                // call returns false until the next load.
                                rewardedAd = null;
                                if (FeatureFlags.debug) {
                                    AdLog.d("third", "[Admob] [激励式插页] show成功，adId：" + RewardedInterstitialAdapter.this.adId);
                                }
                                // A code above -1 means the ad source maps to a known platform, so
                                // the notification carries it; otherwise the plain form is used.
                                int adSourceIdInt = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (adSourceIdInt > -1) {
                                    notifyShown(adSourceIdInt);
                                } else {
                                    notifyShown();
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (FeatureFlags.debug) {
                                    AdLog.d("third", "[Admob] [激励式插页] 点击，adId：" + RewardedInterstitialAdapter.this.adId);
                                }
                                int adSourceIdInt = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (adSourceIdInt > -1) {
                                    notifyClicked(adSourceIdInt);
                                } else {
                                    notifyClicked();
                                }
                            }
                        });

                        // Only a positive floor is reported and stored in ecpm; with no floor,
                        // ecpm stays at -1.
                        if (floorEcpm > 0) {
                            //底价回传
                            EcpmReporter.getInstance().reportLoaded(RewardedInterstitialAdapter.this.adId, floorEcpm);
                            ecpm = EcpmUtils.normalize(floorEcpm);
                        }

                        // The response info decides which completion path runs. Every branch here,
                        // including the exception path, ends in a loaded notification.
                        try {
                            ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                            AdapterResponseInfo info = responseInfo.getLoadedAdapterResponseInfo();
                            if (info != null) {
                                adSourceId = info.getAdSourceId();
                                adSourceInstanceId = info.getAdSourceInstanceId();
                                int adSourceIdInt = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (adSourceIdInt > -1) {
                                    //下面是联盟竞价
                                    checkEcpmThenCompleteAtPosition(floorEcpm, adSourceIdInt, serverEcpm);
                                } else {
                                    //谷歌自己竞价
                                    checkEcpmThenComplete(floorEcpm, serverEcpm);
                                }
                            } else {
                                //无结果时，也视为谷歌自己竞价
                                //谷歌自己竞价
                                checkEcpmThenComplete(floorEcpm, serverEcpm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //谷歌自己竞价
                            checkEcpmThenComplete(floorEcpm, serverEcpm);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load with a positive floor is reported as well, so the floor
                        // reporter sees both outcomes.
                        if (floorEcpm > 0) {
                            //底价回传
                            EcpmReporter.getInstance().reportLoadFailed(RewardedInterstitialAdapter.this.adId, floorEcpm);
                        }
                        if (FeatureFlags.debug) {
                            AdLog.d("third", "[Admob] [激励式插页] 加载失败，adId：" + RewardedInterstitialAdapter.this.adId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());
                        }
                        // Load failures are sent with code -1001 and the SDK error code.
                        notifyLoadFailed(-1001, loadAdError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                    }

                    // Builds paid info from the SDK value and the current ad source fields. When a
                    // floor was set, revenue is reported again only if the normalized eCPM differs
                    // from the value stored at load, and the info is marked as floor-bid. It then
                    // goes to both notifyPaid and trackPaid.
                    private void handlePaidEvent(double maxEcpm, AdValue adValue) {
                        AdInfo adInfo = AdmobAdUtils.buildPaidInfo(6, adValue,
                                adSourceId, adSourceInstanceId);
                        if (maxEcpm > 0) {
                            if (EcpmUtils.normalize(adInfo.getEcpm()) != ecpm) {
                                //ecpm不一致时上报
                                EcpmReporter.getInstance().reportRevenue(RewardedInterstitialAdapter.this.adId, adInfo.getEcpm());
                            }
                            adInfo.setFloorBid(true);
                        }
                        notifyPaid(adInfo);
                        trackPaid(adInfo);
                    }
                });
            }
        });
    }

    /**
     * Returns true only when an ad is loaded and an Activity is given. The result means show was
     * attempted; show failures arrive later through onAdFailedToShowFullScreenContent.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.debug) {
            AdLog.d("third", "[Admob] [激励式插页] 开始调用show，adId：" + adId);
        }
        // Copied to a local so the null check and the show call use the same reference even if
        // rewardedAd is cleared in between.
        RewardedInterstitialAd ad = rewardedAd;
        if (ad != null && activity != null) {
            try {
                // The ad source fields are refreshed so that reward notifications use the source
                // of the ad being shown. A failure here is only printed, and the show still goes
                // ahead.
                ResponseInfo responseInfo = ad.getResponseInfo();
                AdapterResponseInfo info = responseInfo.getLoadedAdapterResponseInfo();
                if (info != null) {
                    adSourceId = info.getAdSourceId();
                    adSourceInstanceId = info.getAdSourceInstanceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FeatureFlags.debug) {
                AdLog.d("third", "[Admob] [激励式插页] 开始show，adId：" + adId);
            }
            ad.show(activity, rewardItem -> onUserEarnedReward(rewardItem));
            return true;
        }
        return false;
    }

    /**
     * Forwards only the reward amount. When getPlatformCode returns a value above -1 for the
     * current source, that platform code is passed along with it.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        if (FeatureFlags.debug) {
            AdLog.d("third", "[Admob] [激励式插页] 获奖，adId：" + adId);
        }
        int adSourceIdInt = AdmobAdUtils.getPlatformCode(adSourceId);
        if (adSourceIdInt > -1) {
            notifyRewarded(rewardItem.getAmount(), adSourceIdInt);
        } else {
            notifyRewarded(rewardItem.getAmount());
        }
    }


    /**
     * 谷歌自己竞价，检查竞价结果
     *
     * @param ecpmValue  底价ecpm
     * @param gmEcpmDble 服务器ecpm
     */
    public final void checkEcpmThenComplete(double ecpmValue, double gmEcpmDble) {
        // Sets the bid price to the floor only when the floor beats a reference value. The
        // reference is the eCPM stored under adId plus "_4" when that is positive, otherwise the
        // server eCPM. Example: floor 2.5 with 2.0 stored sets 2.5. Floor 2.5 with nothing stored
        // and server 3.0 leaves the bid unset, while server -1 would set it. A floor at or below
        // 1E-12 skips the check.
        if (ecpmValue > 1E-12) {
            double maxEcpm = AdmobEcpmUtil.getInstance().getEcpm(adId + "_" + 4);
            if (maxEcpm > 1E-12) {
                if (ecpmValue > maxEcpm) {
                    setBidPrice(ecpmValue);
                }
            } else {
                //无聚合信息，就用服务器ecpm
                if (ecpmValue > gmEcpmDble) {
                    setBidPrice(ecpmValue);
                }
            }
        }
        // Loaded is notified whether or not a bid price was set.
        notifyLoaded();
    }


    /**
     * 联盟竞价，检查竞价结果
     *
     * @param ecpmValue      底价ecpm
     * @param adSourceIdInt  admob聚合联盟id
     * @param serverEcpmDble 我方服务器最高ecpm
     */
    public final void checkEcpmThenCompleteAtPosition(double ecpmValue, int adSourceIdInt, double serverEcpmDble) {
        // Makes the same bid decision as checkEcpmThenComplete with the same stored key. The only
        // difference is that the loaded notification carries the platform code.
        if (ecpmValue > 1E-12) {
            double maxEcpm = AdmobEcpmUtil.getInstance().getEcpm(adId + "_" + 4);
            if (maxEcpm > 1E-12) {
                if (ecpmValue > maxEcpm) {
                    setBidPrice(ecpmValue);
                }
            } else {
                //无聚合信息，就用我方服务器最高ecpm
                if (ecpmValue > serverEcpmDble) {
                    setBidPrice(ecpmValue);
                }
            }
        }

        notifyLoaded(adSourceIdInt);
    }

    @Override
    public void release() {
        // Only drops the stored reference; nothing is called on the ad itself.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }
}
