package app.bidding.task;

import org.json.JSONObject;

public class BidNotifier {

    /**
     * What was last sent for one auction, so the same loss notice is not sent twice.
     */
    public static class NotifyRecord {
        private JSONObject lastJson;

        public JSONObject getLastJson() {
            return lastJson;
        }

        public void setLastJson(JSONObject lastJson) {
            this.lastJson = lastJson;
        }
    }
}
