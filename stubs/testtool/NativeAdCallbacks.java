// Stands in for the ad SDK's mediation test tool (it opens the ad networks' own debug screens,
// none of which is in this build).
package testtool;

import android.app.Activity;
import android.util.Log;

public class NativeAdCallbacks {

    /** Told as the test tool's screens come up. */
    public interface NativeAdCallback {
        void onViewFirst();

        void onViewSecond();
    }

    /** No network debug screen exists here: nothing opens and the callback is not called. */
    public static void openTestTool(Activity activity, String deviceHashId, NativeAdCallback callback) {
        Log.d("NativeAdCallbacks", "no mediation test tool in this build (" + deviceHashId + ")");
    }

    public static void openDefaultTestTool(Activity activity, NativeAdCallback callback) {
        Log.d("NativeAdCallbacks", "no mediation test tool in this build");
    }
}
