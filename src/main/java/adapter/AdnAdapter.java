package adapter;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import bid.BidStatus;

/**
 * One network's factory of ad objects (the class its AdPlatform names in getShowAdapterClass), with
 * its bidder and the win/show/loss notice addresses of its bids. A format the network lacks is null.
 */
public abstract class AdnAdapter {
    private BiddingAdapter bidder;

    public abstract void init(Application application);

    public abstract AbstractBannerAd<?> createBannerAd(AdConfig2 config);

    public abstract AdAdapter<?> createNativeAd(NativeAdConfig config);

    public abstract AbstractAdPlatform<?> createInterstitialAd(AdConfig2 config);

    public abstract AdAdapter2<?> createRewardedAd(AdConfig2 config);

    public abstract BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 config);

    public abstract AbstractSplashAd<?> createSplashAd(AdConfig2 config);

    public abstract ExtraAdAdapter<?> createExtraAd(AdConfig2 config);

    public abstract Class<? extends BiddingAdapter> getBiddingAdapterClass();

    public abstract String buildWinNotice(String url, OptAdInfoInner adInfo, double price);

    public abstract String buildShowNotice(String url, OptAdInfoInner adInfo, double price);

    public abstract String buildLossNotice(String url, OptAdInfoInner adInfo, double price, BidStatus bidStatus);

    /**
     * The network's bidder, made once from getBiddingAdapterClass(); null when it has none.
     */
    public synchronized BiddingAdapter getBidder() {
        if (bidder == null && getBiddingAdapterClass() != null) {
            try {
                bidder = getBiddingAdapterClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        return bidder;
    }
}
