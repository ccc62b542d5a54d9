// Stand-in for Meta Audience Network (com.facebook.ads.BidderTokenProvider): a bidder token per app.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) { return "token-" + context.getPackageName(); }
}
