/*
 * Loads and shows one Bigo banner per adapter. load picks a size from the type code and requests
 * an ad for the unit. On success it records the bid price, swaps in the new BannerAd and notifies
 * listeners. show attaches an interaction listener that forwards clicks, closes, impressions and
 * show errors. It then posts addBannerView to TaskExecutor, which adds the ad view at a height
 * that matches the size. The fields adId, bannerAd and adSize are written by load and read later
 * by show, addBannerView and destroy.
 */
package ad.platform;

import adapter.AbstractBannerAd;
import adapter.AdConfig2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import bid.BidInfo;
import bid.BidListener;
import bid.BidStatus;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import app.config.FeatureFlags;

import java.util.Map;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;

import executor.TaskExecutor;

import util.CommonUtil;

public class BigoBannerAdapter extends AbstractBannerAd<BannerAd>{

    public final String tag = BigoBannerAdapter.class.getSimpleName();
    public String adId = "";
    /**
     * Null until the first successful load, and replaced on each later one.
     */
    public BannerAd bannerAd;
    /**
     * Read later by addBannerView to choose the view height, so it always reflects the most recent
     * load call.
     */
    public AdSize adSize;

    public BigoBannerAdapter(AdConfig2 config) {
        super(config);
    }

    @Override
    public void load(String adUnitId,int type, Map<String, Object> extraParams) {
        adId = adUnitId;
        if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 开始加载，adId：" + adId);
        // A missing map, a missing key or a value that is not an OptAdInfoInner (the cast throws
        // and is swallowed) leaves adInfo null. The price is then still recorded, but no BidInfo
        // is attached.
        OptAdInfoInner adInfo = null;
        if (extraParams != null) {
            try {
                adInfo = (OptAdInfoInner) extraParams.get("arg_ad_data_info");
            }catch (Exception ignore){}
        }
        final String realAdUnitId = adUnitId;
        final OptAdInfoInner realAdInfo = adInfo;
        // Type 1002 asks for a medium rectangle, and any other value, including 0, falls back to
        // the standard banner size.
        if (type == 1002) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else {
            adSize = AdSize.BANNER;
        }
        BannerAdRequest datumBannerAdRequest = new BannerAdRequest.Builder()
            .withSlotId(adUnitId)
            .withAdSizes(adSize)
            .build();
        new BannerAdLoader.Builder().withAdLoadListener(new AdLoadListener<BannerAd>() {
            @Override
            public void onAdLoaded(@NonNull BannerAd ad) {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 加载成功，adId：" + realAdUnitId);
                // reportBid runs before notifyLoaded, so the bid price is already set when
                // listeners hear of the load.
                reportBid(ad, realAdInfo);
                // A later successful load destroys the previous ad unless the SDK handed back the
                // same object, so only the newest banner stays alive.
                if (bannerAd != null && bannerAd != ad) {
                    bannerAd.destroy();
                }
                bannerAd = ad;
                notifyLoaded();
            }

            @Override
            public void onError(@NonNull AdError adError) {
                int errorCode = adError.getCode();
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 加载失败，adId：" + realAdUnitId +" code："+ errorCode + " message：" + adError.getMessage());
                // Load failures are reported with the fixed code -1001 together with the SDK's
                // code and message.
                notifyLoadFailed(-1001, adError.getCode(), adError.getMessage());
            }
        }).build().loadAd(datumBannerAdRequest);
    }
    @Override
    public boolean show(final ViewGroup bannerLayout) {
        if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 开始调用show，adId："+adId);
        if (bannerAd == null) {
            return false;
        }
        // 展示、点击信息回调
        bannerAd.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdError(@NonNull AdError adError) {
                int errorCode = adError.getCode();
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] show失败，adId："+adId+" code："+errorCode+" message："+adError.getMessage());
                notifyShowFailed(-4002, errorCode, tag + " | " + adError.getMessage());
            }

            @Override
            public void onAdClicked() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 点击，adId："+adId);
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 关闭，adId："+adId);
                notifyClosed();
            }

            @Override
            public void onAdImpression() {
                if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] show成功，adId："+adId);
                // Shown and impression are both reported only when the SDK records an impression,
                // not when show returns.
                notifyShown();
                notifyImpression();
            }
        });
        if(bannerAd != null && bannerAd.adView() != null) {
            // Returning true only means the add was queued, and a loaded ad without an adView
            // returns false instead.
            TaskExecutor.getInstance().post(() -> addBannerView(bannerLayout));
            return true;
        }
        return false;
    }

    @Override
    public void loadWithBid(String adUnitId, int sizeType, BidInfo bidInfo, Map<String, Object> extras) {
    }

    @Override
    public void destroy() {
        if(bannerAd != null){
            bannerAd.destroy();
        }
    }
    
    private void addBannerView(ViewGroup bannerAdContainerView) {
        // Checked again because this runs later on the TaskExecutor, after show has
        // returned.
        if(bannerAd != null && bannerAd.adView() != null) {
            if(FeatureFlags.enabled)AdLog.d("third", "[Bigo] [Banner] 开始show，adId："+adId);
            // 按广告尺寸设置高度
            if(adSize == AdSize.MEDIUM_RECTANGLE){
                bannerAdContainerView.addView(bannerAd.adView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(250)));
            }else {
                bannerAdContainerView.addView(bannerAd.adView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(50)));
            }
        }
    }

    // 上报竞价价格，并设置竞价结果回调
    public final void reportBid(final BannerAd ad, OptAdInfoInner adInfo) {
        // An ad without a bid object skips reporting, so no price is set and no BidInfo reaches
        // the auction data.
        if(ad != null && ad.getBid() != null) {
            double price = ad.getBid().getPrice();
              // Double.MIN_VALUE plus 1e-10 is effectively 1e-10, so a price of 0.0 or any
              // negative price returns early, while 0.5 is stored through setBidPrice.
              if (price < Double.MIN_VALUE + 1e-10)return;
              setBidPrice(price);
              if (null != adInfo) {
                  BidInfo bidInfo = new BidInfo(price, "USD", "", new BidListener() {
                      @Override
                      public void onBidWin(OptAdInfoInner adInfo, OptAdInfoInner winAdInfo) {
                          // With a known winner, its real eCPM and platform name go to notifyWin;
                          // with no winner, 0 and an empty name are sent.
                          if (winAdInfo != null) {
                              ad.getBid().notifyWin(winAdInfo.getRealEcpm(), PlatformNames.getPlatformName(winAdInfo.getPlatformId()));
                          } else {
                              ad.getBid().notifyWin(0, "");
                          }
                      }

                      @Override
                      public void onBidLoss(OptAdInfoInner adInfo, OptAdInfoInner winAdInfo, BidStatus bidStatus) {
                          // BID_WIN_NOT_SHOW maps to reason 2, AD_LOAD_FAIL or TIMEOUT map to 1,
                          // and every other status, including null, keeps 102.
                          int bidLossReason = 102;
                          if (bidStatus == BidStatus.BID_WIN_NOT_SHOW) {
                              bidLossReason = 2;
                          } else if (bidStatus == BidStatus.AD_LOAD_FAIL || bidStatus == BidStatus.TIMEOUT) {
                              bidLossReason = 1;
                          }
                          if (winAdInfo != null) {
                              ad.getBid().notifyLoss(winAdInfo.getRealEcpm(), PlatformNames.getPlatformName(winAdInfo.getPlatformId()), bidLossReason);
                          } else {
                              ad.getBid().notifyLoss(0, "", bidLossReason);
                          }
                      }
                  });
                  // Storing the flagged BidInfo on adInfo is how the auction data gets this
                  // listener back for the outcome.
                  bidInfo.setNotifyResult(true);
                  adInfo.setBidInfo(bidInfo);
              }
        }
    }

}
