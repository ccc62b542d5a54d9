package bid;

/**
 * The price one bidding unit offers for a load, set on its OptAdInfoInner. A unit whose network is
 * not initialised gets a placeholder with reason "not init" and no listener.
 */
public class BidInfo {
    private final double ecpm;
    private final String currency;
    private final String reason;
    private final BidListener bidListener;
    private boolean notifyResult;
    private String adString;

    public BidInfo(double ecpm, String currency, String reason, BidListener bidListener) {
        this.ecpm = ecpm;
        this.currency = currency;
        this.reason = reason;
        this.bidListener = bidListener;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReason() {
        return reason;
    }

    public BidListener getBidListener() {
        return bidListener;
    }

    /**
     * Set by the adapters that want the win/loss result passed on to their network.
     */
    public void setNotifyResult(boolean notifyResult) {
        this.notifyResult = notifyResult;
    }

    /**
     * The network's bid response that the bidding unit loads its ad from (Pangle's ad string).
     */
    public String getAdString() {
        return adString;
    }

    public void setAdString(String adString) {
        this.adString = adString;
    }
}
