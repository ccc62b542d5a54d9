/*
 * Provides one shared OkHttpClient, with 15-second connect and read timeouts, and an Api that
 * builds the ad-config request. fetchAdConfig reads the ad URL from AdConfigManager2, so the SDK
 * settings must be set before it is called. It sends the request serialized to JSON and returns an
 * ApiCall that pairs the prepared OkHttp call with the AdConfigRsp reply type. When no call can be
 * built, it returns an ApiCall with a null call and an error message instead of throwing.
 */
package api;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optBean.net.AdConfigReq;
import com.jalvator.ads.optBean.net.AdConfigRsp;

import java.util.concurrent.TimeUnit;

import app.adloader.AdConfigManager2;
import net.ApiCall;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import tools.JsonMapperProvider;

/**
 * The ad SDK's HTTP client. Its api posts to the ad address (adUrl) of the settings the app
 * started the SDK with.
 */
public class NetworkClientProvider {
    private static final NetworkClientProvider INSTANCE = new NetworkClientProvider();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Api is an inner class, so its calls use this provider's client.
     */
    private final Api api = new Api();

    public static NetworkClientProvider getInstance() {
        return INSTANCE;
    }

    public Api getApi() {
        return api;
    }

    public class Api {
        /**
         * POSTs the request as JSON to adUrl; the reply is read as an AdConfigRsp.
         */
        public ApiCall<AdConfigRsp> fetchAdConfig(AdConfigReq req) {
            OptAdSdkConfig config = AdConfigManager2.getInstance().getConfig();
            String url = config != null ? config.getAdUrl() : null;
            // A null config, a null URL and an empty URL all end here.
            if (url == null || url.isEmpty()) {
                return new ApiCall<>(null, AdConfigRsp.class, "no ad url");
            }
            Request request;
            // OkHttp's url() throws IllegalArgumentException for a string it cannot parse as an
            // HTTP or HTTPS URL, such as one without a scheme. That case is turned into an error
            // ApiCall.
            try {
                request = new Request.Builder().url(url)
                        .post(RequestBody.create(JsonMapperProvider.get().toJson(req), JSON)).build();
            } catch (IllegalArgumentException e) {
                return new ApiCall<>(null, AdConfigRsp.class, "bad ad url: " + url);
            }
            // newCall only prepares the call; nothing is sent until the ApiCall runs it.
            return new ApiCall<>(client.newCall(request), AdConfigRsp.class, null);
        }
    }
}
