/*
 * Adapts Pangle to the mediation's AdnAdapter factory: each supported create method returns a new
 * Pangle ad object built from the given config, and the formats Pangle lacks answer null. Bidding
 * goes through the bidder class it names.
 */
package pangle;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adapter.AbstractAdPlatform;
import adapter.AbstractBannerAd;
import adapter.AbstractSplashAd;
import adapter.AdAdapter;
import adapter.AdAdapter2;
import adapter.AdConfig2;
import adapter.AdnAdapter;
import adapter.BaseRewardAdapter;
import adapter.BiddingAdapter;
import adapter.ExtraAdAdapter;
import adapter.NativeAdConfig;
import ads.pangle.PangleBannerAd;
import ads.pangle.PangleBiddingAdapter;
import ads.pangle.PangleInterstitialAd;
import ads.pangle.PangleNativeAdapter;
import ads.pangle.PangleRewardedAd;
import bid.BidStatus;

/**
 * Pangle's ad objects: banner, interstitial, native and rewarded (no rewarded interstitial, splash
 * or extra format), with PangleBiddingAdapter as its bidder. Its bids are told win/loss through the
 * SDK (BidListener), so no notice addresses are built.
 */
public class PangleAdProvider extends AdnAdapter {
    /**
     * Empty: no SDK setup runs when this provider is initialised.
     */
    @Override
    public void init(Application application) {
    }

    /**
     * Every call makes a fresh ad object; nothing is cached here.
     */
    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 config) {
        return new PangleBannerAd(config);
    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig config) {
        return new PangleNativeAdapter(config);
    }

    @Override
    public AbstractAdPlatform<?> createInterstitialAd(AdConfig2 config) {
        return new PangleInterstitialAd(config);
    }

    @Override
    public AdAdapter2<?> createRewardedAd(AdConfig2 config) {
        return new PangleRewardedAd(config);
    }

    @Override
    public BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 config) {
        // Null for each format without a Pangle class: rewarded interstitial, splash and extra.
        return null;
    }

    @Override
    public AbstractSplashAd<?> createSplashAd(AdConfig2 config) {
        return null;
    }

    @Override
    public ExtraAdAdapter<?> createExtraAd(AdConfig2 config) {
        return null;
    }

    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        return PangleBiddingAdapter.class;
    }

    /**
     * All three notice builders ignore their arguments and return null, for win, show and loss
     * alike.
     */
    @Override
    public String buildWinNotice(String url, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildShowNotice(String url, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildLossNotice(String url, OptAdInfoInner adInfo, double price, BidStatus bidStatus) {
        return null;
    }
}
