// Stand-in for the Bigo Ads SDK's full-screen ad (sg.bigo.ads.api.RewardVideoAd).
package sg.bigo.ads.api;

public class RewardVideoAd extends Ad {
    RewardVideoAd(AdRequest request) { super(request); }
}
