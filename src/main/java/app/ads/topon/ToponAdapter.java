/*
 * Acts as the factory through which the mediation layer gets this network's ad objects. Splash,
 * interstitial, native, banner and rewarded requests each get a new wrapper built from the passed
 * config. Extra, rewarded-interstitial and bidding-adapter requests return null. Initialization
 * does nothing, and the win, show and loss notice builders all return null, so any caller using
 * these results has to cope with null.
 */
package app.ads.topon;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adapter.BiddingAdapter;
import adapter.AbstractAdPlatform;
import adapter.AbstractBannerAd;
import adapter.AdAdapter;
import adapter.AdAdapter2;
import adapter.AdConfig2;
import adapter.BaseRewardAdapter;
import adapter.AbstractSplashAd;
import adapter.NativeAdConfig;
import adapter.ExtraAdAdapter;

public class ToponAdapter extends adapter.AdnAdapter
{
    @Override
    public AbstractSplashAd<?> createSplashAd(AdConfig2 config) {
        return new ToponSplashAd(config);
    }

    @Override
    public void init(Application application)
    {

    }

    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        // Returning null instead of a class means no bidding adapter is supplied for this network.
        return null;
    }

    @Override
    public AbstractAdPlatform<?> createInterstitialAd(AdConfig2 config)
    {
        return new ToponInterstitial(config);

    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig config)
    {
        return new ToponNativeAdapter(config);
    }
    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 config)
    {
        return new ToponBannerAdapter(config);
    }

    @Override
    public ExtraAdAdapter<?> createExtraAd(AdConfig2 config) {
        return null;
    }

    @Override
    public BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 config) {
        return null;
    }

    @Override
    public String buildWinNotice(String adUnitId, OptAdInfoInner adInfo, double price) {
        // The notice builders share one contract: a null result for every ad unit, info and price
        // passed in.
        return null;
    }

    @Override
    public String buildShowNotice(String adUnitId, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildLossNotice(String adUnitId, OptAdInfoInner adInfo, double price, bid.BidStatus status) {
        return null;
    }

    @Override
    public AdAdapter2<?> createRewardedAd(AdConfig2 config) {
        return new ToponRewardVideoAdapter(config);
    }

}
