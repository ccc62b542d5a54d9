/*
 * Turns app-level actions into named events passed to the shared EventReporter: function use,
 * notification bar and push clicks, push shows, and ad should-show, show and click. Every call
 * forwards the static enabled flag as the last argument to report, so changing it affects all of
 * these events at once.
 */
package app.analytics;

public class EventLogger {

    /**
     * Read at each call rather than captured, so a change applies from the next report on.
     */
    public static boolean enabled = true;

    public static void logFunctionUse(String param, String value) {
        EventReporter.getInstance().report("Core_Function_Use_SuxD", param, value, enabled);
    }

    /**
     * Variants without a value pass null as the value argument; each WithValue variant shares its
     * event name.
     */
    public static void logNotificationBarClick(String notificationId) {
        EventReporter.getInstance().report("Sum_NotificationBar_Click_PNNkY", notificationId, null, enabled);
    }

    public static void logNotificationBarClickWithValue(String notificationId, String value) {
        EventReporter.getInstance().report("Sum_NotificationBar_Click_PNNkY", notificationId, value, enabled);
    }

    public static void logPushClick(String pushId) {
        EventReporter.getInstance().report("Sum_Push_Click_PNNkY", pushId, null, enabled);
    }

    public static void logPushClickWithValue(String pushId, String value) {
        EventReporter.getInstance().report("Sum_Push_Click_PNNkY", pushId, value, enabled);
    }

    public static void logPushShow(String pushId) {
        EventReporter.getInstance().report("Sum_Push_Show_PNNkY", pushId, null, enabled);
    }

    public static void logPushShowWithValue(String pushId, String value) {
        EventReporter.getInstance().report("Sum_Push_Show_PNNkY", pushId, value, enabled);
    }

    public enum AdType {
        InterstitialAd("InterstitialAd"),
        NativeAd("NativeAd"),
        RewardedAd("RewardedAd"),
        OpenAd("OpenAd"),
        BannerAd("BannerAd"),
        MidrectangleAd("MidrectangleAd"),
        CompoundAd("CompoundAd"),
        IntersRewardedAd("IntersRewardedAd");

        public final String shouldShowEventName;
        public final String showEventName;
        public final String clickEventName;

        /**
         * Each constant derives its three event names from its label, for example BannerAd gives
         * "Sum_BannerAd_ShouldShow_CXYTw", "Sum_BannerAd_Show_YksxM" and
         * "Sum_BannerAd_Click_CoDea".
         */
        AdType(String name) {
            shouldShowEventName = "Sum_" + name + "_ShouldShow_CXYTw";
            showEventName = "Sum_" + name + "_Show_YksxM";
            clickEventName = "Sum_" + name + "_Click_CoDea";
        }

        /**
         * type and positionId become the report's parameter and value.
         */
        public void reportShouldShow(String type, String positionId) {
            EventReporter.getInstance().report(shouldShowEventName, type, positionId, enabled);
        }


        public void reportShow(String type, String positionId) {
            EventReporter.getInstance().report(showEventName, type, positionId, enabled);
        }

        public void reportClick(String type, String positionId) {
            EventReporter.getInstance().report(clickEventName, type, positionId, enabled);
        }


    }
}
