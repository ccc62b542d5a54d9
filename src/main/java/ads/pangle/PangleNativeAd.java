/*
 * Binds one Pangle native ad to a NativeAdView2 and registers its views with the SDK so that
 * clicks, shows and dismissals come back through notifyClick, notifyShown and notifyDismissed.
 * render fills in the title, description and button text, moves the SDK media view into the media
 * container, loads the icon with Glide, and places or hides the ad logo. It then registers the
 * click and creative view lists with an interaction listener. The impressionPending flag is
 * re-armed on every render, so only the first onAdShowed after each render reports a show and an
 * impression.
 */
package ads.pangle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import adapter.AdAdapter;
import app.config.FeatureFlags;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.nativeadrender.AdChoicesView;

import java.util.ArrayList;
import java.util.List;

import render.AdRenderer;
import render.NativeAdView2;

/**
 * Renders a PAGNativeAd into a NativeAdView2 and forwards its click, show and dismiss callbacks to
 * the adapter listener. A null listener drops every event without error.
 */
public class PangleNativeAd extends AdRenderer<PAGNativeAd> {

    public final AdAdapter<PAGNativeAd> listener;
    public String adId;
    // 只在第一次onAdShowed时上报曝光
    public boolean impressionPending = false;

    public PangleNativeAd(PAGNativeAd ad, AdAdapter<PAGNativeAd> listener, String adId) {
        // ad is the field inherited from AdRenderer. render returns false while it is
        // null.
        this.ad = ad;
        this.listener = listener;
        this.adId = adId;
    }

    public final void notifyClick() {
        if (listener == null) {
            return;
        }
        listener.notifyClicked();
    }

    public final void notifyDismissed() {
        if (listener == null) {
            return;
        }

        listener.notifyClosed();
    }

    /**
     * Reports shown first and then impression, both from one SDK show callback.
     */
    public final void notifyShown() {
        if (listener == null) {
            return;
        }

        listener.notifyShown();
        listener.notifyImpression();
    }

    @Override
    public boolean render(NativeAdView2 nativeAdView) {
        if (ad == null) {
            return false;
        }

        try {
            // Armed before any binding, so it stays true even if a later step throws and render
            // returns false.
            impressionPending = true;
            PAGNativeAdData nativeAd = ad.getNativeAdData();

            String headline = nativeAd.getTitle();
            String body = nativeAd.getDescription();
            String callToAction = nativeAd.getButtonText();

            // 绑定文字类素材
            nativeAdView.setTitle(headline);
            nativeAdView.setDesc(body);
            nativeAdView.setcallToActionViewText(callToAction);

            // 将Pangle原生广告的MediaView添加到容器
            ViewGroup mediaContainer = nativeAdView.getMediaView();
            if (mediaContainer != null) {
                // Clears whatever a previous render left, so repeated renders don't stack several
                // media views in one container.
                mediaContainer.removeAllViews();
                FrameLayout mediaView = nativeAd.getMediaView();
                // If the SDK view has no layout params, this throws, and the catch below makes
                // render return false.
                ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                // The SDK view's own layout params are changed in place before it is added, so it
                // sizes to its content inside the container.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mediaContainer.addView(mediaView);
            }

            // 绑定icon图片，并调整图片宽高填充至ImageView
            PAGImageItem icon = nativeAd.getIcon();
            if (icon != null && nativeAdView.getAdIconView() != null) {
                RelativeLayout iconView = nativeAdView.getAdIconView();
                iconView.removeAllViews();
                ImageView i = new ImageView(nativeAdView.getContext());
                // The ImageView is added first because its layout params exist only after addView;
                // reading them before this would give null.
                iconView.addView(i);
                i.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                i.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                // 加载广告原生图片素材
                Glide.with(i).asDrawable().load(icon.getImageUrl()).into(i);
            }

            // 需要关联点击事件的View集合
            List<View> clickViewList = new ArrayList<>();
            // The containers themselves are registered, not the SDK media view, so a tap anywhere
            // in a present container counts as a click; absent views are skipped.
            if (nativeAdView.getCallToActionView() != null) {
                clickViewList.add(nativeAdView.getCallToActionView());
            }
            if (nativeAdView.getAdIconView() != null) {
                clickViewList.add(nativeAdView.getAdIconView());
            }
            if (nativeAdView.getMediaView() != null) {
                clickViewList.add(nativeAdView.getMediaView());
            }
            if (nativeAdView.getTitleView() != null) {
                clickViewList.add(nativeAdView.getTitleView());
            }
            if (nativeAdView.getDescView() != null) {
                clickViewList.add(nativeAdView.getDescView());
            }

            // 需要关联广告交互区域的View集合
            List<View> creativeViewList = new ArrayList<>();
            // The whole ad view is always a creative view, and the call-to-action view is added as
            // well when it exists.
            creativeViewList.add(nativeAdView);
            if (nativeAdView.getCallToActionView() != null) {
                creativeViewList.add(nativeAdView.getCallToActionView());
            }

            RelativeLayout adLogoContainer = nativeAdView.getAdChoicesView();
            View adLogoView = nativeAd.getAdLogoView();
            if (adLogoView != null) {
                if (adLogoContainer == null) {
                    // With no logo slot in the layout, a new AdChoicesView is created and attached
                    // to the right edge of the ad view, with horizontal margins of 15 pixels.
                    adLogoContainer = new AdChoicesView(nativeAdView.getContext());
                    // 创建默认布局参数
                    RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    defaultParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    defaultParams.setMargins(15, 0, 15, 0);
                    nativeAdView.addView(adLogoContainer, defaultParams);
                } else {
                    // An existing slot is emptied so a logo from an earlier render isn't kept
                    // beside the new one.
                    adLogoContainer.removeAllViews();
                }

                adLogoContainer.setVisibility(View.VISIBLE);
                adLogoContainer.addView(adLogoView);
                // Raised above its siblings so media or other children added earlier don't cover
                // the logo.
                adLogoContainer.bringToFront();
            } else {
                if (adLogoContainer != null) {
                    // Without a logo from the SDK, an existing slot is hidden rather than left
                    // showing stale content.
                    adLogoContainer.setVisibility(View.GONE);
                }
            }

            // 执行注册操作
            ad.registerViewForInteraction(nativeAdView, clickViewList, creativeViewList, null, new PAGNativeAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Pangle] [原生] 点击，adId：" + adId);
                    }
                    notifyClick();
                }

                @Override
                public void onAdShowed() {
                    if (FeatureFlags.enabled) {
                        AdLog.d("third", "[Pangle] [原生] show成功，adId：" + adId);
                    }

                    // The flag turns repeated onAdShowed calls into one report until the next
                    // render re-arms it.
                    if (impressionPending) {
                        impressionPending = false;

                        notifyShown();
                    }
                }

                @Override
                public void onAdDismissed() {
                    notifyDismissed();
                }
            });

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
