/*
 * Wraps a Google Mobile Ads app open ad as a splash adapter. load picks the ad unit and
 * orientation, then posts loadAd to the main thread; loadAd parses the floor and server prices
 * from the info map and requests the ad. On success the load callback stores the ad, attaches the
 * paid and full-screen listeners, reports the floor price, and then calls reportBidOrFloor or its
 * indexed variant, both of which end in notifyLoaded. show later displays the stored ad, and the
 * listeners forward shown, clicked, closed, paid and failure events to the base class. adSourceId,
 * adSourceInstanceId, lastEcpm and clickCount are shared between these callbacks and show.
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
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import java.util.Map;

import adapter.AbstractSplashAd;
import adapter.AdConfig2;

import org.jetbrains.annotations.NotNull;

import app.adloader.AdConfigManager2;
import app.config.FeatureFlags;
import ads.lifecycle.ForegroundTracker;
import bid.BidInfo;
import model.AdInfo;
import util.CommonUtil;
import core.AppContextHolder;
import ecpm.EcpmReporter;
import ecpm.EcpmUtils;

public class AdmobAppOpenAd extends AbstractSplashAd<AppOpenAd> {
    public final String tag = AdmobAppOpenAd.class.getSimpleName();
    /**
     * Main-looper handler; load posts loadAd through it so the ad request is issued from the main
     * thread whatever thread calls load.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ad unit id, set by load before loadAd runs and empty until then; it is used in logs, in
     * revenue reports and in the eCPM cache key.
     */
    public String adId = "";
    /**
     * Null until a load succeeds and again after destroy; show returns false while it is null.
     */
    public AppOpenAd appOpenAd;
    /**
     * Clicks since the last show, compared with the configured click limit in onAdClicked.
     */
    public int clickCount = 0;
    /**
     * Ids of the source that filled the ad, read from the response info on load and again on show;
     * they go into paid info and are mapped to a platform code for the indexed notify calls.
     */
    public String adSourceId = "";
    public String adSourceInstanceId = "";
    /**
     * Floor price normalized by EcpmUtils after a priced load; -1 means none has been recorded,
     * and the paid listener compares against it.
     */
    public double lastEcpm = -1;
    /**
     * Read from arg_transparent_for_admob in loadAd and left unchanged if that key is missing or
     * not a Boolean.
     */
    public boolean transparentForAdmob = false;

    public AdmobAppOpenAd(final AdConfig2 config) {
        super(config);
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        if (FeatureFlags.debug) {
            AdLog.d("third", "[Admob] [开屏] 开始调用show，adId：" + adId);
        }
        if (appOpenAd != null && activity != null) {
            // Refreshes the source ids before showing; a failure reading the response info is only
            // printed, so the show still goes ahead.
            try {
                AdapterResponseInfo loadedAdapterResponseInfo = appOpenAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if (loadedAdapterResponseInfo != null) {
                    adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                    adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (FeatureFlags.debug) {
                AdLog.d("third", "[Admob] [开屏] 开始show，adId：" + adId);
            }
            // Resets the count so the click limit applies to each showing separately.
            clickCount = 0;
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread via load. The floor string is in hundredths, so "250" gives cpm 2.5;
     * a missing, empty or unparsable floor leaves cpm at -1, which skips all floor reporting
     * below.
     */
    private void loadAd(final Map info, final int orientation) {
        if (FeatureFlags.debug) {
            AdLog.d("third", "[Admob] [开屏] 开始加载，adId：" + adId);
        }

        final Context cx = AppContextHolder.getInstance().getContext();
        String adString = "";
        double cpm = -1.0;
        double serverCpm = -1.0;
        if (null != info) {
            try {
                adString = (String) info.get("arg_cpm_for_floor");

                if (!TextUtils.isEmpty(adString)) {
                    cpm = Double.parseDouble(adString) / 100.0;
                }

                // The server price and transparency flag are only read when the floor price was readable
                try {
                    // A missing or non-Double server price throws here, which leaves serverCpm at
                    // -1 and also skips the transparency read.
                    serverCpm = (double) info.get("arg_cpm_for_server");
                    transparentForAdmob = (boolean) info.get("arg_transparent_for_admob");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }

        // Effectively final copies that the anonymous callbacks can capture.
        final double cpm_final = cpm;
        final double cpm_server_final = serverCpm;

        // adString is passed to the request builder even when it is empty.
        AppOpenAd.load(cx, adId, AdmobAdUtils.createRequestWithBid(cx, adString).build(),
                orientation,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd loadedAd) {
                        super.onAdLoaded(loadedAd);

                        if (FeatureFlags.debug)
                        AdLog.d("third", "[Admob] [开屏] 加载成功，adId：" + adId);

                        // Stored before the listeners are attached so that show can use it; it
                        // replaces any earlier ad.
                        appOpenAd = loadedAd;

                        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                // Paid info carries the source ids current at payment time, which
                                // show has just refreshed.
                                final AdInfo paidInfo = AdmobAdUtils.buildPaidInfo(
                                        5,
                                        adValue,
                                        adSourceId,
                                        adSourceInstanceId);
                                // Revenue is recorded only for priced loads, and only when its
                                // rounded value differs from the rounded floor in lastEcpm, so a
                                // paid value equal to the floor is not recorded on top of
                                // reportLoaded.
                                if (cpm_final > 0) {
                                    if (EcpmUtils.normalize(paidInfo.getEcpm()) != lastEcpm) {
                                        EcpmReporter.getInstance().reportRevenue(
                                                adId, paidInfo.getEcpm());
                                    }
                                    paidInfo.setFloorBid(true);
                                }
                                // Every paid event reaches notifyPaid and trackPaid, whichever
                                // price branch ran.
                                notifyPaid(paidInfo);
                                trackPaid(paidInfo);
                            }
                        });


                        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                if (FeatureFlags.debug)
                                AdLog.d("third", "[Admob] [开屏] show成功，adId：" + adId);

                                // A non-negative platform code selects the indexed notify variant;
                                // any negative code falls back to the plain one.
                                int position = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (position > -1) {
                                    notifyShown(position);
                                } else {
                                    notifyShown();
                                }

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (FeatureFlags.debug)
                                AdLog.d("third", "[Admob] [开屏] 关闭，adId：" + adId);

                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                if (FeatureFlags.debug)
                                AdLog.d("third", "[Admob] [开屏] show失败，adId：" + adId
                                        + " code：" + adError.getCode()
                                        + " message：" + adError.toString());

                                // Show failures are reported with code -4001 plus the SDK error
                                // code, and with a message that carries tag and adId.
                                notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (FeatureFlags.debug)
                                AdLog.d("third", "[Admob] [开屏] 点击，adId：" + adId);
                                int position = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (position > -1) {
                                    notifyClicked(position);
                                } else {
                                    notifyClicked();
                                }

                                // For example, with a limit of 3 the third click during one
                                // showing finishes the top ad activity; a limit of 0 or less
                                // disables this.
                                clickCount++;
                                int clickCountLimit = AdConfigManager2.getInstance().getAdmobClickLimit();
                                if (clickCountLimit > 0 && clickCount >= clickCountLimit) {
                                    finishAdActivity();
                                }
                            }
                        });

                        // The floor is reported and cached before reportBidOrFloor runs, so the
                        // paid listener later sees lastEcpm set; an unpriced load leaves lastEcpm
                        // unchanged.
                        if (cpm_final > 0) {
                            EcpmReporter.getInstance().reportLoaded(adId, cpm_final);
                            lastEcpm = EcpmUtils.normalize(cpm_final);
                        }

                        //填充广告回传竞价以及对应广告平台信息
                        try {
                            AdapterResponseInfo loadedAdapterResponseInfo = appOpenAd.getResponseInfo().getLoadedAdapterResponseInfo();
                            if (loadedAdapterResponseInfo != null) {
                                adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                                adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();

                                int position = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (position > -1) {
                                    reportBidOrFloorWithIndex(cpm_final, position, cpm_server_final);
                                } else {
                                    reportBidOrFloor(cpm_final, cpm_server_final);
                                }

                            } else {
                                reportBidOrFloor(cpm_final, cpm_server_final);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportBidOrFloor(cpm_final, cpm_server_final);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // Priced failures are reported to EcpmReporter before the base class
                        // receives code -1001 with the SDK code.
                        if (cpm_final > 0) {
                            EcpmReporter.getInstance().reportLoadFailed(adId, cpm_final);
                        }
                        if (FeatureFlags.debug)
                        AdLog.d("third", "[Admob] [开屏] 加载失败，adId：" + adId
                                + " code：" + loadAdError.getCode()
                                + " message：" + loadAdError.toString());
                        notifyLoadFailed(-1001,
                                loadAdError.getCode(),
                                "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                    }
                });
    }

    /**
     * Used by the click limit. It finishes the top ad activity only if that activity's class name
     * contains the SDK AdActivity name and the activity is not already finishing.
     */
    public final void finishAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null && topActivity.getClass().getName()
                .contains("com.google.android.gms.ads.AdActivity")) {
            if (!topActivity.isFinishing()) {
                topActivity.finish();
            }
        }
    }

    /**
     * Reports cpm as a bid only when it is positive and above the cached platform eCPM for adId_4,
     * or, with no positive eCPM cached, above server_cpm. With cpm 2.5: cached 2.0 reports, cached
     * 3.0 does not, nothing cached with server -1 reports. notifyLoaded is always called.
     */
    public final void reportBidOrFloor (double cpm, double server_cpm) {
        String key = adId + "_" + String.valueOf(4);
        if (cpm > 1e-12) {
            double platformEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if (platformEcpm > 1e-12) {
                if (cpm > platformEcpm) {
                    setBidPrice(cpm);
                }
            } else if (cpm > server_cpm) { //竞价价格大于服务端下发的，则回调
                setBidPrice(cpm);
            }
        }
        notifyLoaded();
    }

    /**
     * Same bid rule as reportBidOrFloor, but it passes the platform code on to notifyLoaded.
     */
    public final void reportBidOrFloorWithIndex (double cpm, int position, double server_cpm) {
        String key = adId + "_" + String.valueOf(4);
        if (cpm > 1e-12) {
            double platformEcpm = AdmobEcpmUtil.getInstance().getEcpm(key);
            if (platformEcpm > 1e-12) {
                if (cpm > platformEcpm) {
                    setBidPrice(cpm);
                }
            } else if (cpm > server_cpm) { //竞价价格大于服务端下发的，则回调
                setBidPrice(cpm);
            }
        }
        notifyLoaded(position);
    }

    @Override
    public void destroy() {
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    @Override
    public boolean closeAdActivity() {
        Activity topActivity = ForegroundTracker.getTracker().getTopAdActivity();
        if (topActivity != null && topActivity.getClass().getName()
                .contains("com.google.android.gms.ads.AdActivity")
                && !topActivity.isFinishing()) {
            topActivity.finish();
            return true;
        }

        return false;
    }


    @Override
    public void loadSplashWithBid(final int orientation, final String adId, final BidInfo bidInfo) {

    }

    @Override
    public void load(final int orientation, final String adId, final Map<String, Object> info) {
        final int orientationTem = orientation == 1 ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        if (CommonUtil.isTestDevice(getConfig())) {
            this.adId = "ca-app-pub-3940256099942544/9257395921";
        } else {
            this.adId = adId;
        }

        handler.post(() -> loadAd(info, orientationTem));
    }
}
