// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATSDKGlobalSetting): the content review, given [ad source or placement id, price], passes the price back when it is positive and not below that source's filled eCPM, else answers -1.
package com.anythink.core.api;

import java.util.List;

public class ATSDKGlobalSetting {
    public static ATCustomContentInfo customContentReviewResult(List<ATCustomContentInfo> contents) {
        Double filled;
        synchronized (ATSDK.FILLED_ECPM) {
            filled = ATSDK.FILLED_ECPM.get(contents.get(0).contentString);
        }
        double price = contents.get(1).contentDouble;
        boolean pass = price > 0 && price >= (filled == null ? 0 : filled);
        return new ATCustomContentInfo(pass ? price : -1, null);
    }
}
