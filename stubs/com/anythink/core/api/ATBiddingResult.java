// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATBiddingResult): a custom network's C2S bid answer, a price or a failure.
package com.anythink.core.api;

public class ATBiddingResult {
    public final boolean isSuccess;
    public final double price;
    public final String token;
    public final ATAdConst.CURRENCY currency;
    public final String errorMsg;

    private ATBiddingResult(boolean isSuccess, double price, String token, ATAdConst.CURRENCY currency, String errorMsg) {
        this.isSuccess = isSuccess;
        this.price = price;
        this.token = token;
        this.currency = currency;
        this.errorMsg = errorMsg;
    }

    /**
     * This stub drops biddingNotice; the SDK keeps it for win and loss notices.
     */
    public static ATBiddingResult success(double price, String token, Object biddingNotice, ATAdConst.CURRENCY currency) {
        return new ATBiddingResult(true, price, token, currency, null);
    }

    public static ATBiddingResult fail(String errorMsg) {
        return new ATBiddingResult(false, 0, null, null, errorMsg);
    }
}
