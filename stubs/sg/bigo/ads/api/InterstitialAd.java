// Stand-in for the Bigo Ads SDK's full-screen ad (sg.bigo.ads.api.InterstitialAd).
package sg.bigo.ads.api;

public class InterstitialAd extends Ad {
    InterstitialAd(AdRequest request) { super(request); }
}
