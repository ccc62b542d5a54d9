// Stand-in for the Bigo Ads SDK's ad requests (the X AdRequest.Builder().withSlotId(..) part).
package sg.bigo.ads.api;

public class AdRequest {
    public String slotId;
    public AdSize[] sizes;
    public int appLogo = -1;
    public String appName;

    public static class Builder<B extends Builder<B, R>, R extends AdRequest> {
        protected final R request;

        protected Builder(R request) { this.request = request; }

        @SuppressWarnings("unchecked")
        public B withSlotId(String slotId) { request.slotId = slotId; return (B) this; }

        public R build() { return request; }
    }
}
