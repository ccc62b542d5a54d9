package app.ads.topon;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adn.BiddingAdapter;
import base.AbstractAdPlatform;
import base.AbstractBannerAd;
import base.AdAdapter;
import base.AdAdapter2;
import base.AdConfig2;
import base.BaseRewardAdapter;
import base.BaseSplashAd;
import base.NativeAdConfig;
import base.PlatformMapper;

/**
 * Maps each ad format to a Topon class. The methods that return null supply no object for that
 * format or id, and initSdk does no setup.
 */
public class ToponAdapter extends adn.AdnAdapter
{
    @Override
    public BaseSplashAd<?> createSplashAd(AdConfig2 config) {
        return new ToponSplashAd(config);
    }

    @Override
    public void initSdk(Application application)
    {

    }

    @Override
    public Class<? extends BiddingAdapter> getAdAdapterClass() {
        return null;
    }

    @Override
    public AbstractAdPlatform<?> createRewardedAd(AdConfig2 config)
    {
        return new ToponInterstitial(config);

    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig config)
    {
        return new ToponNativeAdapter(config);
    }
    @Override
    public AbstractBannerAd<?> createInterstitialAd(AdConfig2 config)
    {
        return new ToponBannerAdapter(config);
    }

    @Override
    public PlatformMapper<?> createFullscreenAd(AdConfig2 config) {
        return null;
    }

    @Override
    public BaseRewardAdapter<?> createDrawAd(AdConfig2 config) {
        return null;
    }

    @Override
    public String buildPlatformId(String adUnitId, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildRequestId(String adUnitId, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildEventId(String adUnitId, OptAdInfoInner adInfo, double price, bid.BidStatus status) {
        return null;
    }

    @Override
    public AdAdapter2<?> createBannerAd(AdConfig2 config) {
        return new ToponRewardVideoAdapter(config);
    }

}
