package ads.admob;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adformat.AbstractAppOpenAd;
import adformat.AbstractBannerAd;
import adformat.AbstractInterstitialAd;
import adformat.AbstractNativeAd;
import adformat.AbstractRewardedAd;
import adformat.AbstractRewardedInterstitialAd;
import adformat.AdConfig2;
import adformat.AdPlatformMapper;
import adformat.NativeAdConfig;
import adn.AdnAdapter;
import adn.BiddingAdapter;
import bid.BidStatus;

/**
 * Maps each ad format to its AdMob-backed implementation. Every create call builds a new instance
 * from the given config, so no ad object is shared between requests.
 */
public class AppOpenAdProvider extends AdnAdapter {
    @Override
    public AdPlatformMapper<?> createPlatformMapper(final AdConfig2 config) {
        return null;
    }

    @Override
    public AbstractInterstitialAd<?> createInterstitialAd(AdConfig2 config) {
        return new AdmobInterstitialAd(config);
    }

    @Override
    public AbstractRewardedAd<?> createRewardedAd(AdConfig2 config) {
        return new AdmobRewardedAd(config);
    }

    @Override
    public AbstractRewardedInterstitialAd<?> createRewardedInterstitialAd(AdConfig2 config) {
        // Rewarded interstitial is the only format here built by RewardedInterstitialAdapter
        // rather than an Admob-named class.
        return new RewardedInterstitialAdapter(config);
    }

    @Override
    public AbstractNativeAd<?> createNativeAd(NativeAdConfig config) {
        return new AdmobNativeAd(config);
    }

    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 config) {
        return new AdmobBannerAd(config);
    }

    /**
     * Each app open request gets its own AdmobAppOpenAd, which starts its load from init on the
     * main thread.
     */
    @Override
    public AbstractAppOpenAd<?> createAppOpenAd(AdConfig2 config) {
        return new AdmobAppOpenAd(config);
    }

    @Override
    public String buildRequestId(String adId, final OptAdInfoInner info, final double price) {
        return null;
    }

    @Override
    public String buildBidInfo(String adId, final OptAdInfoInner info, final double price, final BidStatus status) {
        return null;
    }

    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        return null;
    }

    @Override
    public String getPlacementId(final String adId, final OptAdInfoInner info, final double price) {
        return null;
    }

    @Override
    public void init(Application application) {

    }
}
