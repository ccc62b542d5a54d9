// Stand-in for the Bigo Ads SDK's client bid of a fill (getBid()): records the win/loss notices.
package sg.bigo.ads.api;

public class Bid {
    /** Price the next fills carry; 0 means fills come without a bid. */
    public static double fillPrice;

    private final double price;
    public String notice;

    Bid(double price) { this.price = price; }

    public double getPrice() { return price; }

    public void notifyWin(double secondPrice, String secondBidder) {
        notice = "win " + secondPrice + " " + secondBidder;
    }

    public void notifyLoss(double firstPrice, String firstBidder, int reason) {
        notice = "loss " + firstPrice + " " + firstBidder + " " + reason;
    }
}
