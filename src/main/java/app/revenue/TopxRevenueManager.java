/*
 * Tracks a daily per-user revenue level. Each revenue event is handed to a background task that
 * resets the stored totals on a new day, adds the event's eCPM to the stored revenue and compares
 * the total with configured thresholds. When the reached level is above the saved one, a level-up
 * hook runs for every level crossed and the new level is saved.
 */
package app.revenue;

import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ads.lifecycle.TaskScheduler;
import app.adloader.AdConfigManager;
import core.AppContextHolder;
import model.AdInfo;
import prefs.SharedPrefsUtil;
import settings.AdConfigHolder;

public class TopxRevenueManager {

    // 获取当前档位
    public static int getTopxLevel(Context context) {
        Integer value = SharedPrefsUtil.getInt(context, UserInfo.getUserId() + "_topx_level", 0);
        if(value != null) {
            return value;
        }else {
            return 0;
        }
    }

    /**
     * Returns -1 when no threshold is met. The list is scanned first to last and the first
     * threshold met wins, giving level count minus index, so thresholds must be in descending
     * order. For [100, 50, 10] and revenue 60, index 1 matches and the level is 3 - 1 = 2.
     */
    public static int calculateLevel(Context context, List<Double> topxRevenue) {
        double revenue = AdRevenueStore.getRevenue(context).doubleValue();
        int topLevel = -1;

        int count = topxRevenue.size(); // 档位总数
        for(int i =0; i < count; i++) {
            double revenueLimit = topxRevenue.get(i);
            if (revenue >= revenueLimit) {
                // 找到达成的最高档位
                topLevel = count - i; // 最高档位降序
                break;
            }
        }

        return topLevel;
    }

    public static void checkTopxLevel(Context context, AdInfo adInfo) {
        try{
            // The reset comes first so that the day's first event is added to a fresh total rather
            // than to yesterday's.
            resetDailyRevenue(context);

            // 1.汇总广告收益
            AdRevenueStore.addRevenue(context, BigDecimal.valueOf(adInfo.getEcpm()));

            // 2.判断当前达到哪个档位
            AdConfigHolder configHolder = AdConfigManager.getInstance().getConfig();
            if(configHolder == null) {
                return;
            }

            List<Double> topxRevenue = configHolder.getTopxRevenueLevels();

            if(topxRevenue == null || topxRevenue.isEmpty()) {
                // 未配置topx 档位
                return;
            }

            int topLevel = calculateLevel(context, topxRevenue);
            if(topLevel < 0) {
                // 未达到最低档
                return;
            }

            // 3.判断是否需要有升档
            int oldLevel = getTopxLevel(context);

            // Within a day levels only rise. When they do, each level from old + 1 to the new one
            // is reported, so going from 1 to 3 calls onLevelUp for 2 and then 3 before 3 is
            // saved.
            if(oldLevel >= topLevel) {
                // 已经是最高档或者未达到更高档
                return;
            }

            // 4.上报升档事件
            for (int level = oldLevel + 1; level <= topLevel; level++) {
                // 上报上一档,到本档的升级事件
                onLevelUp(context, level);
            }

            // 5.保存档位, 用于下次判断
            saveTopxLevel(context, topLevel);

        } catch (Throwable ignored) {

        }
    }

    // topx档位升级场景
    public static void onLevelUp(Context context, int levelNow) {
    }

    // 每次收益事件回调后检查
    public static void postRevenueCheck(AdInfo adInfo) {

        Context context = AppContextHolder.getInstance().getContext();

        if (adInfo == null || context == null) {
            return;
        }
        // Runs off the caller's thread through the task scheduler; any throwable inside
        // checkTopxLevel is swallowed.
        TaskScheduler.executeTask(() -> {
            checkTopxLevel(context, adInfo);
        });
    }

    //每天归零Topx收益档位和收益值
    public static void resetDailyRevenue(Context context) {
        String dateKey = UserInfo.getUserId() + "_user_revenue_date";
        String cacheDate = SharedPrefsUtil.readString(context, dateKey);

        // Uses the device's default time zone. Any stored value other than today's text triggers
        // the reset, which clears revenue, zeroes the level and records today.
        String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        if (!nowDate.equals(cacheDate)) {
            //每天归零收益值
            AdRevenueStore.clearRevenue(context);
            //每天归零TOPX档位
            saveTopxLevel(context, 0);
            //重新保存当日日期
            SharedPrefsUtil.putString(context, dateKey, nowDate);
        }
    }

    // 保存当前档位
    public static void saveTopxLevel(Context context, int level) {
        SharedPrefsUtil.putInt(context, UserInfo.getUserId() + "_topx_level", level);
    }
}
