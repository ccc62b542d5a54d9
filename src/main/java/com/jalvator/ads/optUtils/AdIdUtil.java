package com.jalvator.ads.optUtils;

/**
 * The advertising-id facts the config request carries. The app hands the SDK no
 * limit-ad-tracking flag (its id callback gives only an id and its type), so lmt is 0: not
 * limited.
 */
public class AdIdUtil {

    public static int getLmt() {
        return 0;
    }
}
