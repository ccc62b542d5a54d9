package banner;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.banner.BannerCache;
import ads.banner.BannerInstance;
import stats.AdStatsReporter;

/**
 * Front end for one banner placement of one size. It loads through BannerLoaderManager, takes ads
 * out of BannerCache to show them and keeps the one being shown so destroy() can free it.
 */
public class BannerPlacement {
    public String placementId;
    /** The size as the network banners read it: 1001 for 320x50, 1002 for 300x250. */
    public int sizeType;
    public BannerInstance ad;

    public BannerPlacement(String placementId, OptBannerType bannerType) {
        this.placementId = placementId;
        this.sizeType = bannerType == OptBannerType.TYPE_BANNER_300_250 ? 1002 : 1001;
    }

    public void load(boolean isForceLoad, OptAdLoadListener listener) {
        BannerLoaderManager.getInstance().load(placementId, sizeType, isForceLoad, listener);
    }

    public boolean isLoaded() {
        return BannerLoaderManager.getInstance().isLoaded(placementId);
    }

    /** The info of the ad that would show next, or null; the ad stays cached. */
    public OptAdInfo getAdInfo(String extraJsonStr) {
        AdStatsReporter.reportRequest(placementId, 1, extraJsonStr);
        BannerInstance adInstance = BannerCache.getInstance().getAvailable(placementId);
        boolean hasAd = adInstance != null && adInstance.getActualAd() != null;
        AdStatsReporter.reportResult(placementId, 1, extraJsonStr, hasAd);
        return hasAd ? adInstance.getActualAd().getInfo() : null;
    }

    /**
     * Shows the next cached banner into the container and takes it out of the cache; with none
     * cached the listener hears the failure and waits in the cache for the placement's next ad.
     */
    public IRenderView show(ViewGroup viewGroup, String extraJsonStr, OptAdRenderShowListener listener) {
        ad = BannerCache.getInstance().getAvailable(placementId);
        if (null != ad) {
            IRenderView view = ad.show(viewGroup, extraJsonStr, listener);
            BannerCache.getInstance().removeAd(ad);
            return view;
        }
        if (null != listener) {
            listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            BannerCache.getInstance().addWaitingListener(placementId, listener);
        }
        return null;
    }

    public void reportEvent(String extraInfo) {
        AdStatsReporter.reportTrigger(placementId, extraInfo, 1);
    }

    public void stopAutoLoad() {
        BannerLoaderManager.getInstance().stopLoader(placementId);
    }

    public void destroy() {
        BannerLoaderManager.getInstance().destroyLoader(placementId);
        BannerCache.getInstance().removeWaitingListeners(placementId);
        if (null != ad && null != ad.getActualAd()) {
            ad.getActualAd().destroy();
        }
        ad = null;
    }
}
