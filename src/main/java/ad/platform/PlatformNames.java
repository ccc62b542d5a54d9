/*
 * Maps a platform id to the short name sent with bid win and loss notices: it takes
 * OptAdPlatform's name, then overrides ids 7, 4, 11, 9 and 20.
 */
package ad.platform;

import com.jalvator.ads.optAdApi.bean.OptAdPlatform;

public class PlatformNames {
    public static String getPlatformName(int platformId) {
        String name = OptAdPlatform.getPlatFormName(platformId);
        switch (platformId) {
            case 7: {
                name = "is";
            }
            break;
            case 4: {
                name = "admob";
            }
            break;
            case 11: {
                name = "fb";
            }
            break;
            case 9:
            case 20: {
                name = "applovin";
            }
            break;
            // Any other id keeps the library's name unchanged.
            default:
                break;
        }

        return name;
    }
}
