/*
 * Base for a measurement session that lives in a WebView. It holds the view behind a
 * WebViewReference and turns session events into WebViewBridge calls on that view: start, loaded,
 * impression, visibility, app state, volume, timestamps and custom data. startSessionWithContext
 * assembles the context JSON and the per-vendor verification parameters and passes them to the
 * bridge with the partner id. Visibility marks are filtered by a threshold time and an AdState,
 * and reset sets both back. Subclasses provide the view through attachWebView and can hook
 * onReady.
 */
package ad.session;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import bridge.SdkContextHolder;
import bridge.WebViewBridge;

import java.util.Date;

import media.MediaEvents;

import omid.AdEventData;
import omid.AdEvents;
import omid.AdSessionContext;
import omid.AdSessionInfo;
import omid.VerificationResource;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DeviceCategoryResolver;
import util.DeviceInfoUtils;
import util.JsonUtils;
import util.TimeUtils;

import weakref.WebViewReference;

public abstract class AdSession {

    /**
     * VISIBLE is set on every accepted visible mark, and NOTVISIBLE is set only when a hidden mark
     * arrives while in another state.
     */
    public enum AdState {
        AD_STATE_IDLE,//初始状态，或重置广告状态
        AD_STATE_VISIBLE,
        AD_STATE_NOTVISIBLE//之前发过visible，现在又隐藏
    }

    public AdSession() {
        // The empty reference means webViewRef is set from construction on, so getWebView and
        // isWebViewAttached can be called before attachWebView.
        reset();
        webViewRef = new WebViewReference(null);
    }

    public void reset(){
        // Marks stamped before this moment are ignored, so callers must pass timestamps on the
        // same TimeUtils.nanoTime clock.
        this.visibleThresholdTime = TimeUtils.nanoTime();
        this.adState = AdState.AD_STATE_IDLE;
    }
    /**
     * 设置音量
     * @param videoVolume 音量
     */
    public void setVolume(float videoVolume){
        // Like the other publish calls, this passes whatever getWebView returns, which may be
        // null.
        WebViewBridge.getInstance().setVolume(getWebView(), videoVolume);
    }

    /**
     * 向JS发送带数据的事件
     * @param eventName 事件名
     * @param json 要给JS传入的内容
     */
    public void trackEventWithOmsdkData(String eventName,JSONObject json){
        WebViewBridge.getInstance().publishEvent(getWebView(), eventName, json);
    }

    /**
     * 通知JS应用的前后台状态
     *
     * @param appState false 退到后台；true 前台
     */
    public void setAppState(boolean appState){
        //检查WebView是否存在
        if(isWebViewAttached()){
            // Sent only while a view is attached; true becomes "foregrounded" and false becomes
            // "backgrounded".
            String appStateString = appState ? "foregrounded" : "backgrounded";
            WebViewBridge.getInstance().publishAppState(getWebView(), appStateString);
        }
    }

    public long visibleThresholdTime;
    public AdState adState;
    public void markVisible(String impressionId ,long visibleTimeStamp){
        // Example: after a reset at time 1000, a mark stamped 900 is dropped, while 1200 sets
        // VISIBLE and publishes. Repeated visible marks each publish again.
        if(visibleTimeStamp >= visibleThresholdTime) {
            this.adState = AdState.AD_STATE_VISIBLE;
            WebViewBridge.getInstance().publishAdState(getWebView(), impressionId);
        }
    }

    public void markNotVisible(String impressionId ,long notVisibleTimeStamp){
        if(notVisibleTimeStamp >= visibleThresholdTime) {
            // A repeated not-visible mark publishes nothing until the state has changed.
            if(this.adState != AdState.AD_STATE_NOTVISIBLE) {
                this.adState = AdState.AD_STATE_NOTVISIBLE;
                WebViewBridge.getInstance().publishAdState(getWebView(), impressionId);
            }
        }
    }


    //广告交互事件
    public AdEvents adEvents;
    /**
     * Set by callers and exposed only through the getters below; nothing else in this class reads
     * them.
     */
    public MediaEvents mediaEvents;

    public void setAdEvents(AdEvents adEvent) {
        this.adEvents = adEvent;
    }


    public void setMediaEvents(MediaEvents mediaEvent){
        this.mediaEvents = mediaEvent;
    }

    public AdEvents getAdEvents() {
        return adEvents;
    }

    public MediaEvents getMediaEvents() {
        return mediaEvents;
    }

    //------WebView-------------------------------------------------------------
    public WebViewReference webViewRef; //需要弱引用

    /**
     * 获取当前的WebView
     */
    public WebView getWebView() {
        return webViewRef.get();
    }

    // WebView是否仍然存在
    public boolean isWebViewAttached(){
        return webViewRef.get() != null;
    }

    /**
     * 设置WebView
     */
    public void attachWebView(WebView webView){
        // Replaces the reference object instead of updating it, so clear is not called on the
        // previous reference.
        this.webViewRef = new WebViewReference(webView);
    }

    public void clearWebView(){
        webViewRef.clear();
    }

    //-----JS-------------------------------------------------------------

    /**
     * Call JavaScript method named by method name.
     */
    public void trackEvent(String methodName){
        // Sends the named event with a null payload; trackEventWithOmsdkData is the variant that
        // carries JSON.
        WebViewBridge.getInstance().publishEvent(getWebView(), methodName, null);
    }

    //-----会话状态------------------------------------------------------------------------------------

    /**
     * 开启一个广告会话
     */
    public void startSession(AdSessionInfo partner, AdSessionContext adSessionContext){
        // Passes null custom reference data, and WebAdSession overrides this to send per-vendor
        // references instead.
        startSessionWithContext(partner, adSessionContext, null);
    }

    public void startSessionWithContext(AdSessionInfo partner, AdSessionContext adSessionContext, JSONObject customReferenceData) {

        // The partner id is what the bridge receives as the session URL argument.
        String url = partner.getId();

        JSONObject apiContextData = createContextdData(adSessionContext);

        JSONObject verificationData = new JSONObject();
        // One entry per verification resource, keyed by its vendor key, with its parameters as the
        // value.
        for (VerificationResource verificationParameters : adSessionContext.getVerificationResources()) {
            JsonUtils.put(verificationData,verificationParameters.getVendorKey(),verificationParameters.getParameters());
        }

        //通知JS开始会话
        WebViewBridge.getInstance().startSession(getWebView(), url, apiContextData, verificationData, customReferenceData);


    }


    private JSONObject createContextdData(AdSessionContext adSessionContext){
        // The result holds environment "app", the session type, device info and category, supports
        // ["clid","vlid"], the partner name and version under omidNativeInfo, and an app object.
        JSONObject objectToJsonObject = new JSONObject();

        //环境
        JsonUtils.put(objectToJsonObject, "environment", "app");

        //广告类型
        JsonUtils.put(objectToJsonObject, "adSessionType", adSessionContext.getSessionType());

        //设备信息
        JsonUtils.put(objectToJsonObject, "deviceInfo", DeviceInfoUtils.getDeviceInfo());

        //设备类别
        JsonUtils.put(objectToJsonObject, "deviceCategory",  DeviceCategoryResolver.getCategory().toString());

        //支持的功能
        JSONArray supports = new JSONArray();
        supports.put("clid");
        supports.put("vlid");
        JsonUtils.put(objectToJsonObject, "supports", supports);

        JSONObject omidContext = new JSONObject();
        JsonUtils.put(omidContext,"partnerName",adSessionContext.getPartner().getName());
        JsonUtils.put(omidContext,"partnerVersion",adSessionContext.getPartner().getVersion());
        JsonUtils.put(objectToJsonObject,"omidNativeInfo",omidContext);



        // appId needs SdkContextHolder to hold a context before any session starts.
        JSONObject app = new JSONObject();
        //SDK版本
        JsonUtils.put(app, "libraryVersion", "1.4.2-Mmadbridge");
        //应用程序id
        JsonUtils.put(app, "appId", SdkContextHolder.getInstance().getContext().getApplicationContext().getPackageName());
        //应用的基本信息
        JsonUtils.put(objectToJsonObject, "app", app);


        //内容链接
        if (null != adSessionContext.getContentUrl()) {
            // contentUrl and customReferenceData are added only when the context supplies them, so
            // otherwise the keys are absent rather than null.
            JsonUtils.put(objectToJsonObject, "contentUrl", adSessionContext.getContentUrl());
        }

        if (null != adSessionContext.getCustomReferenceData()) {
            JsonUtils.put(objectToJsonObject, "customReferenceData", adSessionContext.getCustomReferenceData());
        }

        return objectToJsonObject;
    }


    /**
     * 展示事件
     */
    public void sendImpression(){
        WebViewBridge.getInstance().publishImpression(getWebView());
    }

    /**
     * 广告载入事件
     */
    public void sendLoaded(){
        WebViewBridge.getInstance().publishLoaded(getWebView());
    }

    public void sendAdEventData(AdEventData data){
        WebViewBridge.getInstance().publishAdEventData(getWebView(),data.getData());
    }

    public void sendData(@NonNull JSONObject adEventObject){
        WebViewBridge.getInstance().publishData(getWebView(), adEventObject);
    }

    /**
     *
     * @param date 将决定其值的日期
     */
    public void sendTimestamp(@NonNull Date date){
        // A null date is ignored and nothing is published.
        if(date == null){
            return;
        }
        JSONObject tmp = new JSONObject();
        // Date.getTime gives milliseconds since the epoch.
        JsonUtils.put(tmp, "timestamp",date.getTime());

        WebViewBridge.getInstance().publishTimestamp(getWebView(), tmp);
    }




    /**
     * 子类可覆盖的回调，默认无操作
     */
    public void onReady(){}
}
