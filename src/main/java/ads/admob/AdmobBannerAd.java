/*
 * Wraps a Google Mobile Ads AdView as a banner adapter. load() posts to the main thread, where it
 * replaces any previous AdView, sizes the new one from the banner style and type, and parses floor
 * and server eCPM from the params map. It then attaches listeners and starts the request. Listener
 * callbacks feed the base class's notify methods, and load success goes through
 * reportEcpmWithPosition or reportFloorEcpm to decide on a bid price. show() attaches the loaded
 * view to a container, while the showing and awaitingImpression flags let an impression be
 * reported whether it arrives before or after show().
 */
package ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optUtils.AdmobEcpmUtil;

import java.util.Map;
import java.util.Objects;

import app.config.FeatureFlags;
import util.CommonUtil;
import core.AppContextHolder;
import ecpm.EcpmReporter;
import ecpm.EcpmUtils;
import bid.BidInfo;
import adapter.AbstractBannerAd;
import adapter.AdConfig2;
import model.AdInfo;
import ads.lifecycle.ForegroundTracker;

public class AdmobBannerAd extends AbstractBannerAd<AdView> {
    public final String tag = AdmobBannerAd.class.getSimpleName();
    /**
     * Stays -1 until a posted load runs; the value 1002 selects the MEDIUM_RECTANGLE size and a
     * fixed 300x250 dp layout in show().
     */
    public int bannerType = -1;

    public AdView adView;
    public String adUnitId = "";

    /**
     * Bound to the main looper, so the AdView is created, configured and loaded on the UI thread
     * whatever thread calls load().
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by show() and cleared at the start of each load; onAdImpression reports directly only
     * when this is true.
     */
    public boolean showing;
    public boolean awaitingImpression;
    public String adSourceId = "";
    public String adSourceInstanceId = "";
    /**
     * Normalized floor eCPM recorded in onAdLoaded; the paid-event listener compares against it to
     * decide whether to report revenue.
     */
    public double ecpm = -1;

    public AdmobBannerAd(AdConfig2 adConfig) {
        super(adConfig);
    }

    @Override
    public void loadWithBid(String adUnitId, int bannerType, BidInfo bidInfo, @NonNull Map<String, Object> params) {

    }

    @Override
    public void load(String unitId, final int bannerType, @NonNull final Map<String, Object> params) {
        if (CommonUtil.isTestMode(getConfig())) {
            // Google's public test banner unit
            this.adUnitId = "ca-app-pub-3940256099942544/6300978111";
        } else {
            this.adUnitId = unitId;
        }

        // The three style codes are mutually exclusive values of one key, so at most one of these
        // flags is true; any other value leaves all false.
        boolean collapsibleBottom = Objects.equals(params.get("arg_ad_banner_style"), 40102);
        boolean collapsibleTop = Objects.equals(params.get("arg_ad_banner_style"), 40103);
        boolean isAnchorBanner = Objects.equals(params.get("arg_ad_banner_style"), 40101);

        // adView is only assigned inside this runnable, so a show() call before it runs finds
        // adView null and returns false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;

                Context context = null;
                // Collapsible banners prefer the current top activity as context, falling back to
                // the application context when none is tracked.
                if (collapsibleTop || collapsibleBottom) {
                    context = ForegroundTracker.getTracker().getTopActivity();
                }
                if (context == null) {
                    context = AppContextHolder.getInstance().getContext();
                }

                // Destroying the previous view keeps a reload from leaving an old AdView alive
                // with its listeners still firing.
                if (adView != null) {
                    adView.destroy();
                }
                AdView curAdView = new AdView(context);
                adView = curAdView;

                AdmobBannerAd.this.bannerType = bannerType;
                AdSize size = buildAdSize(context, bannerType, isAnchorBanner);
                curAdView.setAdSize(size);
                curAdView.setAdUnitId(adUnitId);

                String cpmForFloorStr = "";
                final double floorEcpm;
                final double serverEcpm;
                {
                    // Both values start at -1, meaning "no price"; every later check tests for a
                    // value greater than zero.
                    double tempEcpm = -1;
                    double tempServerEcpm = -1;
                    try {
                        if (null != params) {
                            cpmForFloorStr = (String) params.get("arg_cpm_for_floor");
                            if (!TextUtils.isEmpty(cpmForFloorStr)) {
                                // The floor string is in hundredths, e.g. "250" becomes 2.5.
                                tempEcpm = Double.parseDouble(cpmForFloorStr) / 100;
                            }
                            // If this key is missing or not a Double, the unboxing cast throws, so
                            // serverEcpm falls back to -1 while an already parsed floor keeps its
                            // value; a non-numeric floor string throws before this line and leaves
                            // both at -1.
                            tempServerEcpm = (Double) params.get("arg_cpm_for_server");
                        }
                    } catch (Exception e) {
                        tempServerEcpm = -1;
                    }

                    floorEcpm = tempEcpm;
                    serverEcpm = tempServerEcpm;

                }

                curAdView.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        if (FeatureFlags.enabled) AdLog.d("third", "[Admob] [Banner] 关闭，adId：" + adUnitId);
                        notifyClosed();
                    }

                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // Load outcomes are reported to EcpmReporter only when a positive floor
                        // was supplied.
                        if (floorEcpm > 0) {
                            EcpmReporter.getInstance().reportLoadFailed(adUnitId, floorEcpm);
                        }
                        if (FeatureFlags.enabled)
                            AdLog.d("third", "[Admob] [Banner] 加载失败，adId：" + adUnitId + " code：" + adError.getCode() + " message：" + adError.toString());
                        // -1001 tags SDK load failures, with the SDK error code passed through as
                        // the second argument.
                        notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg, BannerAd Load Fail, errorMsg = " + adError.toString());
                    }

                    public void onAdImpression() {
                        if (showing) {
                            if (FeatureFlags.enabled) AdLog.d("third", "[Admob] [Banner] show成功，adId：" + adUnitId);
                            int platformId = AdmobAdUtils.getPlatformCode(adSourceId);
                            if (platformId > -1) {
                                notifyShown(platformId);
                            } else {
                                notifyShown();
                            }
                        } else {
                            // reported once show() attaches the view
                            awaitingImpression = true;
                        }
                    }

                    public void onAdLoaded() {
                        if (FeatureFlags.enabled) AdLog.d("third", "[Admob] [Banner] 加载成功，adId：" + adUnitId);
                        if (floorEcpm > 0) {
                            EcpmReporter.getInstance().reportLoaded(adUnitId, floorEcpm);
                            // The normalized floor is kept so onPaidEvent can detect when the paid
                            // value differs from it.
                            ecpm = EcpmUtils.normalize(floorEcpm);
                        }

                        try {
                            // The serving ad source is read here because platform-specific
                            // notifications for impression and click depend on adSourceId.
                            AdapterResponseInfo loadedAdapterResponseinfo = adView.getResponseInfo().getLoadedAdapterResponseInfo();
                            if (loadedAdapterResponseinfo != null) {
                                adSourceId = loadedAdapterResponseinfo.getAdSourceId();
                                adSourceInstanceId = loadedAdapterResponseinfo.getAdSourceInstanceId();

                                // A non-negative platform code selects the positional
                                // notifyLoaded; otherwise, and on any exception, the plain floor
                                // path is used, so exactly one loaded notification is sent.
                                int platformCode = AdmobAdUtils.getPlatformCode(adSourceId);
                                if (platformCode > -1) {
                                    reportEcpmWithPosition(floorEcpm, platformCode, serverEcpm);
                                } else {
                                    reportFloorEcpm(floorEcpm, serverEcpm);
                                }
                            } else {
                                reportFloorEcpm(floorEcpm, serverEcpm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportFloorEcpm(floorEcpm, serverEcpm);
                        }
                    }

                    public void onAdOpened() {
                        if (FeatureFlags.enabled) AdLog.d("third", "[Admob] [Banner] 点击，adId：" + adUnitId);
                        int platformId = AdmobAdUtils.getPlatformCode(adSourceId);
                        if (platformId > -1) {
                            notifyClicked(platformId);
                        } else {
                            notifyClicked();
                        }
                    }
                });

                curAdView.setOnPaidEventListener(adValue -> {
                    AdInfo paidInfo = AdmobAdUtils.buildPaidInfo(1, adValue, adSourceId, adSourceInstanceId);
                    if (floorEcpm > 0) {
                        // Revenue is reported only when the paid eCPM, after normalization,
                        // differs from the floor recorded at load; the info is marked as a floor
                        // bid whenever a positive floor exists.
                        if (EcpmUtils.normalize(paidInfo.getEcpm()) != ecpm) {
                            EcpmReporter.getInstance().reportRevenue(adUnitId, paidInfo.getEcpm());
                        }
                        paidInfo.setFloorBid(true);
                    }

                    notifyPaid(paidInfo);
                    trackPaid(paidInfo);
                });

                try {
                    if (FeatureFlags.enabled) AdLog.d("third", "[Admob] [Banner] 开始加载，adId：" + adUnitId);
                    // The collapse mode passed is 2 for the top style, 1 for the bottom style and
                    // 0 otherwise.
                    AdRequest.Builder request = AdmobAdUtils.createCollapsibleRequest(context, cpmForFloorStr, collapsibleTop ? 2 : (collapsibleBottom ? 1 : 0));
                    curAdView.loadAd(request.build());
                } catch (Throwable throwable) {
                    try {
                        if (FeatureFlags.enabled)
                            AdLog.d("third", "[Admob] [Banner] 加载失败，adId：" + adUnitId + " code：-2006 message：" + ThrowableLogHelper.exception(throwable));
                        // -2006 marks an exception thrown while building or starting the request,
                        // with 0 as the platform code; the inner catch keeps a logging or callback
                        // failure from escaping the runnable.
                        notifyLoadFailed(-2006, 0, "load banner exception, platformId = 4error : " + ThrowableLogHelper.exception(throwable));
                    } catch (Throwable ignored) {

                    }
                }
            }
        });
    }


    @Override
    public boolean show(ViewGroup container) {
        if (FeatureFlags.enabled)
            AdLog.d("third", "[Admob] [Banner] 开始调用show，adId：" + adUnitId);
        // Set before the null check, so a later impression in this load cycle is reported
        // immediately even if this call returns false.
        showing = true;

        if (adView == null) {
            return false;
        }
        try {
            // The ad source is refreshed because it may not yet have been set if onAdLoaded failed
            // to read it.
            if (adView.getResponseInfo() != null) {
                AdapterResponseInfo adapterResponseInfo = adView.getResponseInfo().getLoadedAdapterResponseInfo();
                if (adapterResponseInfo != null) {
                    adSourceId = adapterResponseInfo.getAdSourceId();
                    adSourceInstanceId = adapterResponseInfo.getAdSourceInstanceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.removeAllViews();
        // Medium rectangles get an explicit 300x250 dp size; other types use default layout
        // params.
        if (this.bannerType == 1002) {
            container.addView(this.adView, CommonUtil.dpToPx(300.0F), CommonUtil.dpToPx(250.0F));
        } else {
            container.addView(this.adView);
        }

        if (FeatureFlags.enabled)
            AdLog.d("third", "[Admob] [Banner] 开始show，直接回调show成功，adId：" + adUnitId);
        // Reports an impression that arrived before the view was attached.
        if (awaitingImpression) {
            int platformId = AdmobAdUtils.getPlatformCode(adSourceId);
            if (platformId > -1) {
                notifyShown(platformId);
            } else {
                notifyShown();
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        // Dropping queued runnables stops a pending load from creating a new AdView after destroy.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
            adView = null;
            showing = false;
        }
    }

    /**
     * If the cached eCPM for this placement is positive, the floor wins only when higher;
     * otherwise it is compared with the server eCPM. E.g. a floor of 2.5 and a cache of 2.0 set a
     * bid price of 2.5, while an empty cache with a server eCPM of 3.0 sets none. notifyLoaded
     * always runs.
     */
    public final void reportEcpmWithPosition(double floorEcpm, int position, double serverEcpm) {
        if (floorEcpm > 1e-12) {
            String placementId = adUnitId + "_" + String.valueOf(4);
            double currentEcpm = AdmobEcpmUtil.getInstance().getEcpm(placementId);
            if (currentEcpm > 1e-12) {
                if (floorEcpm > currentEcpm) {
                    setBidPrice(floorEcpm);
                }
            } else {
                if (floorEcpm > serverEcpm) {
                    setBidPrice(floorEcpm);
                }
            }
        }
        notifyLoaded(position);
    }

    /**
     * Uses the same bid-price rule as reportEcpmWithPosition but reports the load without a
     * platform position.
     */
    public final void reportFloorEcpm(double floorEcpm, double serverEcpm) {
        if (floorEcpm > 1e-12) {
            String placementId = adUnitId + "_" + String.valueOf(4);
            double currentEcpm = AdmobEcpmUtil.getInstance().getEcpm(placementId);
            if (currentEcpm > 1e-12) {
                if (floorEcpm > currentEcpm) {
                    setBidPrice(floorEcpm);
                }
            } else {
                if (floorEcpm > serverEcpm) {
                    setBidPrice(floorEcpm);
                }
            }
        }
        notifyLoaded();
    }

    public final AdSize buildAdSize(Context context, int bannerType, boolean isAnchorBanner) {
        // Anchor-style banners use an inline adaptive size at full screen width, with 250 passed
        // as the maximum height.
        if (isAnchorBanner) {
            int adWidth = getScreenWidthDp(context);
            int adHeight = 250;
            return AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
        }

        if (bannerType == 1002) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        // All other types get an anchored adaptive banner sized for the current orientation and
        // screen width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, getScreenWidthDp(context));
    }

    /**
     * Converts the display width from pixels to dp, truncating; e.g. 1080 px at density 2.75 gives
     * 392.7, returned as 392.
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            // Without a WindowManager, the resource display metrics supply density and width
            // instead.
            outMetrics = context.getResources().getDisplayMetrics();
        }
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        return (int) (widthPixels / density);
    }

}
