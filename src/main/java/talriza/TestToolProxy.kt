/*
 * Opens the test tool from Flutter, either for a given device hash id or with defaults, using the
 * activity from ActivityTracker and reporting through the shared end listener. Both calls do
 * nothing when no activity is tracked.
 */
package talriza

import ad.bridge.toViewListener
import ads.flutter.FlutterAdChannels.AdEndListener
import ads.flutter.FlutterAdChannels.TestToolApi
import testtool.NativeAdCallbacks

class TestToolProxy(
    private val endListener: AdEndListener
) : ActivityTracker(), TestToolApi {
    override fun launchTestTool(deviceHashId: String) {
        activity?.let { activity -> NativeAdCallbacks.openTestTool(activity, deviceHashId, endListener.toViewListener()) }
    }

    override fun launchTestToolDefault() {
        activity?.let { NativeAdCallbacks.openDefaultTestTool(it, endListener.toViewListener()) }
    }
}
