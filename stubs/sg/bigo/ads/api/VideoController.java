// Stand-in for the Bigo Ads SDK's video controller (sg.bigo.ads.api.VideoController).
package sg.bigo.ads.api;

public class VideoController {
    public boolean muted;

    public void mute(boolean mute) { muted = mute; }
}
