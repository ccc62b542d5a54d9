/*
 * Sends a bid-loss notice to the bidders of selected ad networks and skips repeats. doInBackground
 * compares the bid JSON with the last one stored on the shared record, storing and returning it as
 * text only when it differs. onPostExecute then passes that text and the timeout to onLoss of each
 * registered entry whose platform id is in the set. A null or empty result sends nothing, but the
 * base post-execute still runs.
 */
package app.bidding.task;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import manager.MediationManager;
import registry.AdnEntry;
import util.JsonUtils;

public class LossNotifyTask extends BidTask{

    public LossNotifyTask(BidNotifier.NotifyRecord event, HashSet<String> set, JSONObject jsonObject, long timeout) {
        super(event, set, jsonObject, timeout);
    }

    @Override
    public void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            notifyLoss(result);
        }
        super.onPostExecute(result);
    }

    @Override
    public String doInBackground(Object... params) {
        // Skip the report when the same payload was already sent
        if (JsonUtils.isSame(bidJson, record.getLastJson())) {
            return null;
        } else {
            // The payload is saved before sending, so an identical next payload is skipped
            // regardless of how this delivery turns out.
            record.setLastJson(bidJson);
            return bidJson.toString();
        }
    }

    public final void notifyLoss(String res) {
        MediationManager mediationManager = MediationManager.getInstance();
        // With no mediation manager the notice is dropped without an error.
        if (mediationManager == null) {
            return;
        }
        List<AdnEntry> list = mediationManager.getAdnEntries();
        for (AdnEntry adnAdapter : list) {
            if (platformIds.contains(adnAdapter.getPlatformId())) {
                adnAdapter.getBidder().onLoss(res, timeoutMs);
            }
        }
    }
}
