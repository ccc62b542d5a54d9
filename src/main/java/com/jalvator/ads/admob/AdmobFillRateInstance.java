/*
 * Tracks fill outcomes for one ad per price segment: every incoming price is bucketed with
 * EcpmUtils.getPriceSeg and mapped to an AdmobFillRatePriceBean, which receives success and
 * failure calls and reports a fill rate. The on* methods feed outcomes into the bean for the
 * matching segment and create it on first use, while onResetPrice replaces a segment's bean with a
 * fresh one that holds one success. getHighPriceSeg and getMidPriceSeg scan the segments from
 * highest to lowest to choose a floor price, and fall back to 0.01 when none qualifies. clearPrice
 * empties the map.
 */
package com.jalvator.ads.admob;

import androidx.annotation.Keep;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.FeatureFlags;

import pricing.EcpmUtils;

/**
 * 单个广告的动态底价实例
 */
@Keep
public class AdmobFillRateInstance {
    /**
     * Keyed by segment price rather than raw price, so two prices in the same segment share one
     * bean.
     */
    private Map<Double, AdmobFillRatePriceBean> fillRatePriceBeanMap = new HashMap<>();
    private String adId;
    public AdmobFillRateInstance(String id) {
        this.adId = id;
    }

    /**
     * 清除所有价格段数据
     */
    public void clearPrice(){
        if (fillRatePriceBeanMap != null){
            fillRatePriceBeanMap.clear();
        }
    }

    /**
     * 获取填充率达标的最高价格段，可升级时返回上一级价格段
     */
    public double getHighPriceSeg() {
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        // Keys are copied and sorted in descending order, so the loop meets the highest segment
        // first; for example, keys 1.0, 3.0 and 2.0 are visited as 3.0, 2.0, 1.0.
        List<Double> keys = new ArrayList<>(fillRatePriceBeanMap.keySet());
        Collections.sort(keys, new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                if (o2 - o1 > 0){
                    return 1;
                }
                if (o2 - o1 < 0){
                    return -1;
                }
                return 0;
            }
        });
        for (Double key : keys) {
            if (fillRatePriceBeanMap.containsKey(key)){
                AdmobFillRatePriceBean admobFillRatePriceBean = fillRatePriceBeanMap.get(key);
                if (admobFillRatePriceBean != null){
                    if (FeatureFlags.enabled){
                        AdLog.d("admob动态底价","取高价 价格段："+key+",  填充："+admobFillRatePriceBean.getFillRate());
                    }
                    // The first segment from the top whose fill rate is at least 0.3 decides the
                    // result, and lower segments are never looked at after it. For example, 5.0 at
                    // 0.1 is skipped and 3.0 at 0.5 is chosen.
                    if (admobFillRatePriceBean.getFillRate() >= 0.3){
                        // 满足当前价格段的填充
                        if (admobFillRatePriceBean.canUp()){
                            // 当前价格段能上级
                            double upPriceSeg = getUpPriceSeg(key);
                            // An up segment with no bean has no recorded outcomes in this map, so
                            // it is returned directly. One that has a bean is returned only if its
                            // canUpToThisPriceSeg agrees; otherwise the current key stays.
                            if (fillRatePriceBeanMap.containsKey(upPriceSeg)){
                                AdmobFillRatePriceBean nextAdmobFillRatePriceBean = fillRatePriceBeanMap.get(upPriceSeg);
                                if (nextAdmobFillRatePriceBean != null){
                                    if (nextAdmobFillRatePriceBean.canUpToThisPriceSeg()){
                                        // 升级段也可以上
                                        if (FeatureFlags.enabled){
                                            AdLog.d("admob动态底价","取高价 价格段："+key+",  可升级2，升后价格段："+upPriceSeg);
                                        }
                                        return upPriceSeg;
                                    }else {
                                        // 升级段不满足上级
                                        return key;
                                    }
                                }
                                return key;
                            }else {
                                // 升级段的key不存在，可上级
                                if (FeatureFlags.enabled){
                                    AdLog.d("admob动态底价","取高价 价格段："+key+",  可升级1，升后价格段："+upPriceSeg);
                                }
                                return upPriceSeg;
                            }
                        }else {
                            // 当前价格段不能上级
                            return key;
                        }
                    }
                }
            }
        }
        // Reached when the map is empty or when no segment reaches a 0.3 fill rate.
        return 0.01;
    }

    /**
     * 获取填充率不低于目标值的最高价格段
     */
    public double getMidPriceSeg(double targetRate) {
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        // Uses the same descending walk as getHighPriceSeg but never steps up. With targetRate
        // 0.5, segments 3.0 at 0.4 and 2.0 at 0.6 give 2.0.
        List<Double> keys = new ArrayList<>(fillRatePriceBeanMap.keySet());
        Collections.sort(keys, new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                if (o2 - o1 > 0){
                    return 1;
                }
                if (o2 - o1 < 0){
                    return -1;
                }
                return 0;
            }
        });
        for (Double key : keys) {
            if (fillRatePriceBeanMap.containsKey(key)){
                AdmobFillRatePriceBean admobFillRatePriceBean = fillRatePriceBeanMap.get(key);
                if (admobFillRatePriceBean != null){
                    if (FeatureFlags.enabled){
                        AdLog.d("admob动态底价","取中价 价格段："+key+",  填充："+admobFillRatePriceBean.getFillRate());
                    }
                    if (admobFillRatePriceBean.getFillRate() >= targetRate){
                        return key;
                    }
                }
            }
        }
        // Returned for an empty map, or when no segment meets targetRate.
        return 0.01;
    }


    /**
     * Records a success for the segment of a paid price. It has the same effect as
     * onRequestSuccess, since both end in the bean's onSuccess.
     */
    public void onPaidSuccess(double price){
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        double segPrice = EcpmUtils.getPriceSeg(price);
        AdmobFillRatePriceBean admobFillRatePriceBean;
        if (fillRatePriceBeanMap.containsKey(segPrice)){
            admobFillRatePriceBean = fillRatePriceBeanMap.get(segPrice);
        }else {
            admobFillRatePriceBean = new AdmobFillRatePriceBean(segPrice);
            fillRatePriceBeanMap.put(segPrice, admobFillRatePriceBean);
        }
        if (admobFillRatePriceBean != null){
            admobFillRatePriceBean.onSuccess();
        }
    }
    /**
     * Counts a failed request against the price's segment, creating that segment's bean if needed,
     * so the failure shows in later getFillRate reads.
     */
    public void onRequestFailed(double price){
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        double segPrice = EcpmUtils.getPriceSeg(price);
        AdmobFillRatePriceBean admobFillRatePriceBean;
        if (fillRatePriceBeanMap.containsKey(segPrice)){
            admobFillRatePriceBean = fillRatePriceBeanMap.get(segPrice);
        }else {
            admobFillRatePriceBean = new AdmobFillRatePriceBean(segPrice);
            fillRatePriceBeanMap.put(segPrice, admobFillRatePriceBean);
        }
        if (admobFillRatePriceBean != null){
            admobFillRatePriceBean.onFailed();
        }
    }

    public void onRequestSuccess(double price){
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        double segPrice = EcpmUtils.getPriceSeg(price);
        AdmobFillRatePriceBean admobFillRatePriceBean;
        if (fillRatePriceBeanMap.containsKey(segPrice)){
            admobFillRatePriceBean = fillRatePriceBeanMap.get(segPrice);
        }else {
            admobFillRatePriceBean = new AdmobFillRatePriceBean(segPrice);
            fillRatePriceBeanMap.put(segPrice, admobFillRatePriceBean);
        }
        if (admobFillRatePriceBean != null){
            admobFillRatePriceBean.onSuccess();
        }
    }

    /**
     * 重置一个底价
     */
    public void onResetPrice(double price){
        if (fillRatePriceBeanMap == null){
            fillRatePriceBeanMap = new HashMap<>();
        }
        // 当前加载价格对应的价格段
        double segPrice = EcpmUtils.getPriceSeg(price);
        // Only this segment's history is discarded, and other segments keep theirs; the new bean
        // below starts with one success.
        if (fillRatePriceBeanMap.containsKey(segPrice)){
            fillRatePriceBeanMap.remove(segPrice);
        }
        AdmobFillRatePriceBean admobFillRatePriceBean = new AdmobFillRatePriceBean(segPrice);
        fillRatePriceBeanMap.put(segPrice, admobFillRatePriceBean);
        admobFillRatePriceBean.onSuccess();
    }


    /**
     * 获取上一级价格段
     */
    public double getUpPriceSeg(double price){
        // getHighPriceSeg calls this to find the segment one step above a qualifying one.
        return EcpmUtils.getUpPriceSeg(price);
    }

    /**
     * 是否有存过价格
     */
    public boolean hasPrice(){
        // False after clearPrice, and also before any outcome or reset has been recorded.
        return fillRatePriceBeanMap != null && !fillRatePriceBeanMap.isEmpty();
    }
}
