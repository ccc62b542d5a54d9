/*
 * Keeps a static table of lowercase Pangle network-error message fragments and maps a numeric
 * platform id to the channel name sent with bid-result reports. The error list is filled once, in
 * the static initializer, when the class is first used. mapPlatformName starts from the shared
 * OptAdPlatform name lookup and replaces that name only for a few fixed ids.
 */
package ads.pangle;

import com.jalvator.ads.optAdApi.bean.OptAdPlatform;

import java.util.ArrayList;
import java.util.List;

public class AdNetworkUtils {
    public static final List<String> platformNames = new ArrayList<>();

    /**
     * 错误信息列表，小写
     */
    public static final List<String> networkErrorMessages = new ArrayList<>();

    static {
        // Entries are kept in insertion order and nothing here checks for duplicates, so a
        // repeated fragment would simply appear twice.
        networkErrorMessages.add("the fill rate for this placement was restricted temporarily due to the low cpr");
        networkErrorMessages.add("the bid price was lower than the floor price");
        networkErrorMessages.add("unable to resolve host");
        networkErrorMessages.add("timeout");
        networkErrorMessages.add("the country/region is currently not supported by pangle");
        networkErrorMessages.add("the number of returned ads was reduced due to the overwhelming stress on the server side. sporadic occurrences of this error are normal");
        networkErrorMessages.add("request was not filled");
        networkErrorMessages.add("failed to connect to");
        networkErrorMessages.add("unable to parse tls packet header");
        networkErrorMessages.add("read timed out");
        networkErrorMessages.add("java.net.connectexception");
        networkErrorMessages.add("java.net.unknownhostexception");
        networkErrorMessages.add("javax.net.ssl.sslhandshakeexception");
        networkErrorMessages.add("prohibit requesting ads");
        networkErrorMessages.add("connection reset");
        networkErrorMessages.add("hostname api16-access-gcp.pangle-b.io");
        networkErrorMessages.add("hostname api16-access-sg.pangle.io not verified");
        networkErrorMessages.add("ssl handshake timed out");
        networkErrorMessages.add("connection closed");
        networkErrorMessages.add("java.security.cert.certpathvalidatorexception");
        networkErrorMessages.add("internal service error");
        networkErrorMessages.add("invalid ad slot id");
        networkErrorMessages.add("internal server error");
        networkErrorMessages.add("unexpected end of stream on connection");
        networkErrorMessages.add("gateway time-out");
        networkErrorMessages.add("mismatch of ad slot id and app id or lack of app id");

    }

    /**
     * 将平台ID转换为竞价结果上报使用的渠道名
     */
    public static String mapPlatformName(int platformId) {
        // Any id not matched by the switch below returns this lookup result unchanged, including
        // whatever the lookup yields for an unknown id.
        String name = OptAdPlatform.getPlatFormName(platformId);
        // Six ids are overridden, and 9 and 20 fall through to the same name, so
        // mapPlatformName(9) and mapPlatformName(20) both return "applovin" whatever the lookup
        // gave.
        switch (platformId) {
            case 4:
                name = "admob";
                break;
            case 15:
                name = "tapjoy";
                break;
            case 7:
                name = "is";
                break;
            case 9:
            case 20:
                name = "applovin";
                break;
            case 11:
                name = "fan";
                break;
        }

        return name;
    }
}
