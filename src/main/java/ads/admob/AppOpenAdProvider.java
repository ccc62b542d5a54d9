/*
 * Supplies AdMob-backed adapters to the ad framework. The interstitial, rewarded, rewarded
 * interstitial, native, banner and splash create methods each return a new adapter built from the
 * given config. Extra ads, the bidding adapter class and the win, loss and show notices come back
 * as null, and init does nothing.
 */
package ads.admob;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adapter.AbstractSplashAd;
import adapter.AbstractBannerAd;
import adapter.AbstractAdPlatform;
import adapter.AdAdapter;
import adapter.AdAdapter2;
import adapter.BaseRewardAdapter;
import adapter.AdConfig2;
import adapter.ExtraAdAdapter;
import adapter.NativeAdConfig;
import adapter.AdnAdapter;
import adapter.BiddingAdapter;
import bid.BidStatus;

public class AppOpenAdProvider extends AdnAdapter {
    @Override
    public ExtraAdAdapter<?> createExtraAd(final AdConfig2 config) {
        // Returns null instead of an adapter, so no extra ad format is built by this provider.
        return null;
    }

    @Override
    public AbstractAdPlatform<?> createInterstitialAd(AdConfig2 config) {
        return new AdmobInterstitialAd(config);
    }

    @Override
    public AdAdapter2<?> createRewardedAd(AdConfig2 config) {
        return new AdmobRewardedAd(config);
    }

    @Override
    public BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 config) {
        return new RewardedInterstitialAdapter(config);
    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig config) {
        return new AdmobNativeAd(config);
    }

    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 config) {
        return new AdmobBannerAd(config);
    }

    /**
     * Each app open request gets its own AdmobAppOpenAd, which starts its load on the
     * main thread.
     */
    @Override
    public AbstractSplashAd<?> createSplashAd(AdConfig2 config) {
        return new AdmobAppOpenAd(config);
    }

    @Override
    public String buildWinNotice(String adId, final OptAdInfoInner info, final double price) {
        return null;
    }

    @Override
    public String buildLossNotice(String adId, final OptAdInfoInner info, final double price, final BidStatus status) {
        return null;
    }

    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        return null;
    }

    @Override
    public String buildShowNotice(final String adId, final OptAdInfoInner info, final double price) {
        return null;
    }

    @Override
    public void init(Application application) {

    }
}
