/*
 * Registers this ad network with the mediation layer by extending AdnAdapter and handing out one
 * Bigo adapter per ad format. The banner, native, splash, rewarded and interstitial calls each
 * build a fresh adapter around the config they are given. init does no work, and the win, show and
 * loss notice builders return null instead of a notice string.
 */
package ad.platform;

import adapter.AbstractAdPlatform;
import adapter.AbstractBannerAd;
import adapter.AbstractSplashAd;
import adapter.AdAdapter;
import adapter.AdAdapter2;
import adapter.AdConfig2;
import adapter.BaseRewardAdapter;
import adapter.ExtraAdAdapter;
import adapter.NativeAdConfig;

import adapter.AdnAdapter;
import adapter.BiddingAdapter;

import android.app.Application;

import bid.BidStatus;

import com.jalvator.ads.ad.data.OptAdInfoInner;

public class BigoAdPlatform extends AdnAdapter {
    /**
     * Left empty, so no setup happens here when the application starts.
     */
    @Override
    public void init(Application application) {
    }

    /**
     * Every create call returns a new adapter wrapping the passed config, and no instance is
     * cached or shared between requests.
     */
    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 adConfig) {
        return new BigoBannerAdapter(adConfig);
    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig adConfig) {
        return new BigoNativeAd(adConfig);
    }

    @Override
    public AbstractSplashAd<?> createSplashAd(AdConfig2 adConfig) {
        return new BigoSplashAdapter(adConfig);
    }

    @Override
    public AdAdapter2<?> createRewardedAd(AdConfig2 adConfig) {
        return new BigoRewardAdapter(adConfig);
    }

    @Override
    public AbstractAdPlatform<?> createInterstitialAd(AdConfig2 adConfig) {
        return new BigoInterstitialAd(adConfig);
    }

    /**
     * All three notice builders return null, so this platform supplies no notice string for a win,
     * a show or a loss.
     */
    @Override
    public String buildWinNotice(String adUnitId, OptAdInfoInner adInfo, double secondPrice) {
        return null;
    }

    @Override
    public String buildShowNotice(String adUnitId, OptAdInfoInner adInfo, double secondPrice) {
        return null;
    }

    @Override
    public String buildLossNotice(String adUnitId, OptAdInfoInner adInfo, double secondPrice, BidStatus bidStatus) {
        return null;
    }

    /**
     * No bidding adapter class is provided, and createRewardedInterstitialAd and createExtraAd return null,
     * so callers must handle null for these.
     */
    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        return null;
    }

    @Override
    public BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 adConfig) {
        return null;
    }

    @Override
    public ExtraAdAdapter<?> createExtraAd(AdConfig2 adConfig) {
        return null;
    }
}
