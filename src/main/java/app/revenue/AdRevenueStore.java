/*
 * Keeps a running per-user ad revenue total in shared preferences as a decimal string, so
 * BigDecimal sums are stored without floating-point rounding.
 */
package app.revenue;

import android.content.Context;

import java.math.BigDecimal;

import prefs.SharedPrefsUtil;

public class AdRevenueStore {

    // 增加用户总广告收益
    public static void addRevenue(Context context, BigDecimal revenueUsd) {
        try {
            // Any failure, such as a null amount, is swallowed before putString and leaves the
            // stored total unchanged.
            BigDecimal currentRevenue = getRevenue(context);
            currentRevenue = currentRevenue.add(revenueUsd);
            SharedPrefsUtil.putString(context, getRevenueKey(), currentRevenue.toString());
        } catch (Exception ignored) {
        }
    }

    // 获取用户总广告收益
    public static BigDecimal getRevenue(Context context) {
        String value = SharedPrefsUtil.getString(context, getRevenueKey(), "0");
        BigDecimal revenue = null;
        // A missing key yields the default 0, and a stored value that cannot be parsed also ends
        // up as 0 through the null fallback.
        try {
            revenue = new BigDecimal(value);
        } catch (Exception ignored) {

        }

        if (revenue == null){
            revenue = new BigDecimal(0);
        }
        return revenue;
    }

    // 存储key
    public static String getRevenueKey() {
        return UserInfo.getUserId() + "_user_revenue";
    }

    // 清空收益
    public static void clearRevenue(Context context) {
        SharedPrefsUtil.putString(context, getRevenueKey(), "0");
    }
}
