// Stand-in for the Bigo Ads SDK's splash listener (sg.bigo.ads.api.SplashAdInteractionListener).
package sg.bigo.ads.api;

public interface SplashAdInteractionListener extends AdInteractionListener {
    void onAdFinished();

    void onAdSkipped();
}
