// Stand-in for the Bigo Ads SDK's full-screen ad (sg.bigo.ads.api.SplashAd).
package sg.bigo.ads.api;

public class SplashAd extends Ad {
    SplashAd(AdRequest request) { super(request); }
}
