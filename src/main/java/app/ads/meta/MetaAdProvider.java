/*
 * Builds the per-format ad wrappers and formats the auction notice URLs for this network. The
 * framework calls init once with the Application, then one create method per placement config, and
 * a build*Notice method with a URL template and a price. Banner, rewarded, interstitial and native
 * requests get a new wrapper on each call. Splash, extra and rewarded-interstitial requests return
 * null.
 */
package app.ads.meta;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import adapter.AdnAdapter;
import adapter.BiddingAdapter;
import bid.BidStatus;
import adapter.AbstractAdPlatform;
import adapter.AbstractBannerAd;
import adapter.AdAdapter;
import adapter.AdAdapter2;
import adapter.AdConfig2;
import adapter.BaseRewardAdapter;
import adapter.NativeAdConfig;
import adapter.AbstractSplashAd;
import adapter.ExtraAdAdapter;

/**
 * Meta 三方 SDK 适配入口。
 * 提供各类广告对象与竞价类，负责 SDK 初始化及 URL 中的竞价宏替换。
 */
public class MetaAdProvider extends AdnAdapter {

    @Override
    public void init(Application app) {
        // Setup is handed to the bidder object supplied by the base class, with the Application
        // passed as its Context.
        getBidder().prepare(app);
    }

    @Override
    public AbstractBannerAd<?> createBannerAd(AdConfig2 cfg) {
        return new MetaBannerAd(cfg);
    }

    @Override
    public AdAdapter2<?> createRewardedAd(AdConfig2 cfg) {
        return new MetaRewardedAd(cfg);
    }

    @Override
    public AbstractAdPlatform<?> createInterstitialAd(AdConfig2 cfg) {
        return new MetaInterstitialAd(cfg);
    }

    @Override
    public AbstractSplashAd<?> createSplashAd(AdConfig2 cfg) {
        // Null here and in the next two factories marks a format this adapter does not build.
        return null;
    }

    @Override
    public ExtraAdAdapter<?> createExtraAd(AdConfig2 cfg) {
        return null;
    }

    @Override
    public BaseRewardAdapter<?> createRewardedInterstitialAd(AdConfig2 cfg) {
        return null;
    }

    @Override
    public AdAdapter<?> createNativeAd(NativeAdConfig cfg) {
        return new MetaNativeAd(cfg);
    }
    @Override
    public Class<? extends BiddingAdapter> getBiddingAdapterClass() {
        return MetaBidderSdk.class;
    }

    /**
     * 对 bid 类 URL 中的宏进行替换，竞败码填 0。
     */
    @Override
    public String buildShowNotice(String url, OptAdInfoInner adInfo, double price) {
        // A null template yields null instead of throwing, so an absent notice URL passes straight
        // through.
        if (url == null) return null;
        // String.replace swaps every occurrence and ignores absent macros. With price 1.25,
        // p=${AUCTION_PRICE}&l=${AUCTION_LOSS} becomes p=1.25&l=0. Double.toString uses scientific
        // form below 0.001, so 0.0005 is written as 5.0E-4.
        return url.replace("${AUCTION_PRICE}", Double.toString(price))
                .replace("${MIN_BID_TO_WIN}", Double.toString(price))
                .replace("${AUCTION_LOSS}", Integer.toString(0));
    }

    /**
     * 对竞败时的宏做替换，根据 {@link BidStatus} 填充竞败码：
     * 被更高出价击败为 102，广告加载失败为 9，其余为 2。
     */
    @Override
    public String buildLossNotice(String url, OptAdInfoInner adInfo, double price, BidStatus bidStatus) {
        if (url == null) return null;
        // The nested ternary picks the loss code. A null bidStatus matches neither case and yields
        // 2. The same price fills both price macros.
        return url.replace("${AUCTION_PRICE}", Double.toString(price))
                .replace("${MIN_BID_TO_WIN}", Double.toString(price))
                .replace("${AUCTION_LOSS}", Integer.toString(
                        (bidStatus == BidStatus.LOST_TO_HIGHER_BIDDER) ? 0x66
                                : (bidStatus == BidStatus.AD_LOAD_FAIL) ? 9 : 2
                ));
    }

    @Override
    public String buildWinNotice(String url, OptAdInfoInner adInfo, double price) {
        if (url == null) return null;
        // Win URLs get the same substitution as buildShowNotice, with the loss code fixed at 0.
        return url.replace("${AUCTION_PRICE}", Double.toString(price))
                .replace("${MIN_BID_TO_WIN}", Double.toString(price))
                .replace("${AUCTION_LOSS}", Integer.toString(0));
    }

}
