/*
 * Loads and displays one banner per placement through the com.facebook.ads SDK. The banner is
 * either a standard AdView sized from the size argument or a NativeBannerAd rendered into an
 * inflated layout. load and loadWithBid both go through loadBanner, which tears down the previous
 * view before creating the new ad. The listeners turn SDK callbacks into the base class's
 * notifyLoaded, notifyLoadFailed, notifyClicked and notifyShown. show attaches whichever ad object
 * is held to the caller's container, and destroy releases the SDK objects.
 */
package app.ads.meta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;
import java.util.Objects;

import bid.BidInfo;
import core.AppContextHolder;
import adapter.AbstractBannerAd;
import adapter.AdConfig2;
import app.config.FeatureFlags;
import com.valneren.truth.reading.daily.R;

/**
 * Wraps either a standard AdView banner or a NativeBannerAd, chosen per load from the banner style
 * in extras. show checks bannerView before nativeBannerAd.
 */
public class MetaBannerAd extends AbstractBannerAd<AdView> {

    /**
     * Set only by the standard path. The native path destroys it and nulls it so that show falls
     * through to nativeBannerAd.
     */
    public AdView bannerView;
    public NativeBannerAd nativeBannerAd;
    /**
     * Placement id from the last loadBanner call, used only in log messages.
     */
    public String adId = "";

    public MetaBannerAd(AdConfig2 cfg) {
        super(cfg);
    }


    public final void loadBanner(String adId, int size, String bidResponse, @NonNull Map<String, Object> extras) {
        this.adId = adId;
        final Context context = AppContextHolder.getInstance().getContext();
        // Objects.equals against an Integer matches only an Integer holding 110101. A missing key,
        // a Long, or a String with the same digits takes the standard banner path.
        if (Objects.equals(extras.get("arg_ad_banner_style"), Integer.valueOf(110101))) {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [NativeBanner] 开始加载，adId：" + adId);
            loadNativeBanner(context, adId, bidResponse);
        } else {
            if (FeatureFlags.enabled) AdLog.d("third", "[Meta] [Banner] 开始加载，adId：" + adId);
            // size 为 1002 时加载 300x250 矩形横幅，否则加载高 50 的横幅
            AdSize bannerSize = AdSize.BANNER_HEIGHT_50;
            // Example: size 1002 gives a 300x250 rectangle, and any other value, such as 1001,
            // gives the 50-high banner.
            if (size == 1002) {
                bannerSize = AdSize.RECTANGLE_HEIGHT_250;
            }
            // The earlier AdView is destroyed before it is replaced so its SDK resources are
            // released. nativeBannerAd is left as it is, and show ignores it while bannerView is
            // set.
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = new AdView(context, adId, bannerSize);
            // With a bid response the ad loads that exact bid through withBid. With null it makes
            // a plain request. Both paths attach a new BannerAdListener.
            bannerView.loadAd(
                    bidResponse != null ? bannerView.buildLoadAdConfig().withBid(bidResponse).withAdListener(
                            new BannerAdListener()).build() :
                            bannerView.buildLoadAdConfig().withAdListener(new BannerAdListener()).build());
        }

    }

    /**
     * An inner class, so its callbacks reach this instance's notify methods and current adId. A
     * new listener is created for every load.
     */
    public class BannerAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [Banner] 加载失败，adId：" + adId
                        + " code：" + adError.getErrorCode()
                        + " message：" + adError.getErrorMessage());
            // Banner load failed
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }


        @Override
        public void onAdLoaded(Ad ad) {
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [Banner] 加载成功，adId：" + adId);
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [Banner] 点击，adId：" + adId);
            notifyClicked();
        }


        @Override
        public void onLoggingImpression(Ad ad) {
            // This SDK impression callback reports the banner as shown; adding the view in show
            // does not.
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [Banner] show成功，adId：" + adId);
            notifyShown();
        }

    }

    @Override
    public boolean show(ViewGroup container) {
        if (FeatureFlags.enabled)
            AdLog.d("third", "[Meta] [Banner] 开始调用show，adId：" + adId);
        // The standard banner wins when both fields are set. The container is cleared first so it
        // holds exactly one ad view.
        if (bannerView != null) {
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [Banner] 开始show，adId：" + adId);
            container.removeAllViews();
            container.addView(bannerView);
            return true;
        } else if (nativeBannerAd != null) {
            if (FeatureFlags.enabled)
                AdLog.d("third", "[Meta] [NativeBanner] 开始show，adId：" + adId);
            // Create native UI using the ad metadata.
            NativeAdLayout nativeBannerView = buildNativeBannerView(nativeBannerAd);
            // A new layout is built on every show, so a second show re-registers the ad against a
            // fresh view.
            container.removeAllViews();
            container.addView(nativeBannerView);
            return true;
        }
        // False when neither ad object is held, for example before any load.
        return false;
    }

    /**
     * Inflates view_native_banner with no parent, fills it from the ad's text fields and registers
     * it for clicks. The caller attaches the returned layout.
     */
    public final NativeAdLayout buildNativeBannerView(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add adChoices icon
        Context mContext = AppContextHolder.getInstance().getContext();
        NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(mContext).inflate(R.layout.view_native_banner, null);
        RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        // AdOptionsView is tied to both the ad and the enclosing NativeAdLayout. It goes in at
        // index 0 of the just-cleared choices container.
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        com.facebook.ads.MediaView nativeAdIconView = nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the layout and icon view for interaction.
        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView);
        return nativeAdLayout;
    }

    /**
     * Clears and nulls the standard banner so show picks the native one. Any previous native
     * banner is unregistered and destroyed before it is replaced.
     */
    public final void loadNativeBanner(Context context, String adId, String bidResponse) {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(context, adId);
        // This anonymous listener reads the adId parameter, which holds the same value loadBanner
        // stored in the field. Media-download events are ignored.
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (FeatureFlags.enabled)
                    AdLog.d("third", "[Meta] [NativeBanner] 加载失败，adId：" + adId
                            + " code：" + adError.getErrorCode()
                            + " message：" + adError.getErrorMessage());
                notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (FeatureFlags.enabled)
                    AdLog.d("third", "[Meta] [NativeBanner] 加载成功，adId：" + adId);
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (FeatureFlags.enabled)
                    AdLog.d("third", "[Meta] [NativeBanner] 点击，adId：" + adId);
                notifyClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (FeatureFlags.enabled)
                    AdLog.d("third", "[Meta] [NativeBanner] show成功，adId：" + adId);
                notifyShown();
            }
        };

        // Same bid or no-bid choice as the standard banner path, using the listener above.
        nativeBannerAd.loadAd(
                bidResponse != null ? nativeBannerAd.buildLoadAdConfig().withBid(bidResponse).withAdListener(
                        listener).build() : nativeBannerAd.buildLoadAdConfig().withAdListener(
                        listener).build());
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Unregister before destroy to detach the ad from any shown layout. Then null it so
        // show cannot rebuild a view from it.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    @Override
    public void load(String adId, int size, @NonNull Map<String, Object> extras) {
        // A plain load passes a null bid response, so loadBanner skips withBid.
        loadBanner(adId, size, null, extras);
    }

    @Override
    public void loadWithBid(String adId, int size, BidInfo bidInfo, @NonNull Map<String, Object> extras) {
        // bidInfo is dereferenced, so it must be non-null. Its ad string is the bid payload passed
        // to withBid.
        loadBanner(adId, size, bidInfo.getAdString(), extras);
    }
}
