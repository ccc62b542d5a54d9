/*
 * Session variant that creates and owns its WebView. onReady builds the view with JavaScript
 * enabled, attaches it, injects the session context and one verification script per vendor, and
 * then stamps loadedTime. startSession sends per-vendor reference JSON as custom data.
 * clearWebView schedules the view's destruction after a delay derived from loadedTime.
 */
package ad.session;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import bridge.SdkContextHolder;
import bridge.WebViewBridge;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import omid.AdSessionContext;
import omid.AdSessionInfo;
import omid.VerificationResource;

import org.json.JSONObject;

import util.JsonUtils;
import util.TimeUtils;

public class WebAdSession extends AdSession {
    public WebView webView;
    public Long loadedTime = null;
    public final Map<String, VerificationResource> resourceMap;
    public final String sessionContext;

    public WebAdSession(Map<String, VerificationResource> resourceMap,
                        String sessionContext) {
        super();
        this.resourceMap = resourceMap;
        this.sessionContext = sessionContext;

    }

    @Override
    public void startSession(AdSessionInfo partner,AdSessionContext adSessionContext) {
        //收集各验证资源的引用数据
        JSONObject references = new JSONObject();
        // Each vendor key maps to that resource's toJson output.
        Map<String, VerificationResource> verifications = adSessionContext.getVerificationResourceMap();
        for (String key : verifications.keySet()) {
            VerificationResource verification = verifications.get(key);
            JsonUtils.put(references, key, verification.toJson());

        }

        startSessionWithContext(partner,adSessionContext,references);

    }





    @Override
    public void clearWebView() {
        super.clearWebView();
        //延迟销毁WebView：加载后至少保留4秒，且延迟不少于2秒
        long timeout = Math.max(TRACKING_LOADED_TIMEOUT - (loadedTime == null ? TRACKING_LOADED_TIMEOUT
                : TimeUnit.MILLISECONDS.convert(TimeUtils.nanoTime() - loadedTime, TimeUnit.NANOSECONDS)),
                CLOSE_MIN_DELAY);

        // The delay is max(4000 minus the ms since load, 2000): a view loaded 1500 ms ago waits
        // 2500 ms, one loaded 3000 ms ago waits 2000 ms, and one never loaded waits 2000 ms.
        // Handler() uses the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            // Captured when the Runnable is built, before webView is set to null below, so the
            // delayed task still destroys this instance.
            public final WebView view = webViewOf(WebAdSession.this);
            @Override
            public void run() {
                view.destroy();
            }
        }, timeout);

        webView = null;
    }

    @Override
    public void onReady() {
        super.onReady();
        createWebView();
    }

    private static final long TRACKING_LOADED_TIMEOUT = 4000;
    private static final long CLOSE_MIN_DELAY = 2000;

    @SuppressLint("SetJavaScriptEnabled")
    public void createWebView(){
        webView = new WebView(SdkContextHolder.getInstance().getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(false);



        attachWebView(webView);
        // The session context goes in before the verification scripts, and loadedTime is stamped
        // only after all injections.
        WebViewBridge.getInstance().injectSessionContext(webView, sessionContext);

        //加载验证脚本资源到web view
        Set<String> vendorKeySet = resourceMap.keySet();
        for (String vendorKey : vendorKeySet) {
            VerificationResource verification = resourceMap.get(vendorKey);
            String jsResource = verification.getResourceUrl().toExternalForm();
            WebViewBridge.getInstance().injectVerificationScript(webView, jsResource, vendorKey);
        }
        //记录加载时间
        loadedTime = TimeUtils.nanoTime();
    }



    public static WebView webViewOf(WebAdSession adSession) {
        return adSession.webView;
    }

}
