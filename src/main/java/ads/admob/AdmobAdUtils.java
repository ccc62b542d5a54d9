/*
 * Static helpers for AdMob: build AdRequest builders that carry a floor price and an optional
 * collapsible placement in the AdMobAdapter extras bundle, map an ad source id to an integer
 * platform code, turn an AdValue paid event into an AdInfo record, and produce an uppercase MD5 of
 * ANDROID_ID. getPlatformCode feeds buildPaidInfo, and md5 feeds getDeviceIdHash. The only state
 * is deviceIdHash, a static cache.
 */
package ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdPlatform;

import app.config.FeatureFlags;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.UUID;

import model.AdInfo;

public class AdmobAdUtils {

    /**
     * Cached result of getDeviceIdHash. It is null until the first successful call and is
     * recomputed while it stays empty.
     */
    public static String deviceIdHash;

    /**
     * 创建admob请求对象
     *
     * @param context
     * @param floorPrice 底价
     * @return
     */
    public static AdRequest.Builder createRequestWithBid(Context context, String floorPrice) {
        Bundle extras = new Bundle();
        // A null or empty floor leaves the extras bundle empty, so the request carries no floor. A
        // non-empty one goes in unchanged as the "rusd" string, so "250" stays "250".
        if (!TextUtils.isEmpty(floorPrice)) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "设置Admob底价：" + floorPrice);
            }
            extras.putString("rusd", floorPrice);
        }
        AdRequest.Builder adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return adRequest;
    }

    public static AdRequest.Builder createCollapsibleRequest(Context context, String floorPrice, int ecpmStyle) {
        Bundle extras = new Bundle();
        // ecpmStyle 1 anchors at the bottom and 2 at the top, each with a fresh random request id
        // per call. Any other value adds no collapsible keys, which makes this the same as
        // createRequestWithBid.
        if (ecpmStyle == 1) {
            extras.putString("collapsible", "bottom");
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
        } else if (ecpmStyle == 2) {
            extras.putString("collapsible", "top");
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
        }

        if (!TextUtils.isEmpty(floorPrice)) {
            if (FeatureFlags.enabled) {
                AdLog.d("admob动态底价", "设置Admob底价：" + floorPrice);
            }
            extras.putString("rusd", floorPrice);
        }
        AdRequest.Builder adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return adRequest;
    }

    public static String md5(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return "";
        }
        // message.getBytes() uses the platform default charset. A null message throws
        // NullPointerException here, outside the try.
        byte[] hash = md.digest(message.getBytes());

        //converting byte array to Hexadecimal String
        StringBuilder sb = new StringBuilder(40);
        for (byte b : hash) {
            int b2 = b & 0xFF;
            // Pads bytes below 16 with a leading zero so every byte gives two hex digits, for
            // example 0x0A becomes "0a". The result is 32 lowercase characters.
            if ((b2 >> 4) == 0) sb.append("0").append(Integer.toHexString(b2));
            else sb.append(Integer.toHexString(b2));
        }

        return sb.toString();
    }

    /**
     * 将admob平台广告id转换为平台枚举
     * @param adSourceId
     * @return
     */
    public static int getPlatformCode(String adSourceId) {
        // Unknown or null ids fall through to -1, which callers treat as having no platform code.
        if ("11198165126854996598".equals(adSourceId)) {
            return 11;
        } else if ("3525379893916449117".equals(adSourceId)) {
            return 6;
        } else if ("1063618907739174004".equals(adSourceId) || "1328079684332308356".equals(adSourceId)) {
            return 9;
        } else if ("1357746574408896200".equals(adSourceId) || "6250601289653372374".equals(adSourceId)) {
            return 14;
        }
        return -1;

    }

    /**
     * 构造统一结算对象
     * @param type
     * @param adValue
     * @param adSourceId
     * @param adSourceInstanceId
     * @return
     */
    public static AdInfo buildPaidInfo(int type, AdValue adValue, String adSourceId, String adSourceInstanceId) {
        int platform = getPlatformCode(adSourceId);
        final int precision = adValue.getPrecisionType();
        final long revenue = adValue.getValueMicros();
        final String valueCurrency = adValue.getCurrencyCode();

        int precision_code = 0;
        // Remaps the SDK precision type to this code's own scale. Any other value, such as 0,
        // keeps precision_code at 0.
        switch (precision) {
            case 1:
                precision_code = 2;
                break;
            case 2:
                precision_code = 3;
                break;
            case 3:
                precision_code = 1;
                break;
        }

        /**
         * Google Ads 文档中有提到，web应该是微单位 Value in micro-units
         * 1 micro-unit = 1e-6 unit.
         */
        BigDecimal revenueDecimal = new BigDecimal(revenue).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);

        // revenue is divided by 1000 to three places, rounding half up. For example, 2,500 micros
        // gives 2.500 and 1,234,567 gives 1234.567. The platform name always uses code 4, while
        // platform carries the code from getPlatformCode.
        AdInfo data = new AdInfo(
                revenueDecimal.doubleValue(),
                valueCurrency,
                precision_code,
                OptAdPlatform.getPlatFormName(4),
                type, platform, adSourceInstanceId);
        return data;
    }


    public static String getDeviceIdHash(Context context){
        try {
            // Computes only while the cache is empty. If ANDROID_ID is null, md5 throws, the
            // Throwable is caught and the cache stays as it was, so the method can return null.
            if (TextUtils.isEmpty(deviceIdHash)){
                String idStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceIdHash = AdmobAdUtils.md5(idStr).toUpperCase();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return deviceIdHash;
    }

}
