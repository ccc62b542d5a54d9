/*
 * Returns the analytics user id and maps an empty id to null, so revenue keys built from it then
 * start with the text null.
 */
package app.revenue;

import android.text.TextUtils;

import app.analytics.AnalyticsConfig;

public class UserInfo {
    public static String getUserId() {
        String userId = AnalyticsConfig.getInstance().getUserId();
        if(TextUtils.isEmpty(userId)) {
            return null;
        }
        return userId;
    }
}
