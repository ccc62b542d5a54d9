package app.bidding.task;

import android.os.AsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * One bid result notice to the bidders: built off the main thread (doInBackground), delivered on
 * it (onPostExecute). platformIds names the bidders that get it.
 */
public abstract class BidTask extends AsyncTask<Object, Void, String> {
    public final BidNotifier.NotifyRecord record;
    public final HashSet<String> platformIds;
    public final JSONObject bidJson;
    public final long timeoutMs;

    public BidTask(BidNotifier.NotifyRecord record, HashSet<String> platformIds, JSONObject bidJson, long timeoutMs) {
        this.record = record;
        this.platformIds = platformIds;
        this.bidJson = bidJson;
        this.timeoutMs = timeoutMs;
    }
}
