/*
 * Sends a bid-win notice. doInBackground turns the bid JSON into text, and onPostExecute passes it
 * with the timeout to onWin of each registered entry whose platform id is in the set, then runs
 * the base post-execute. Unlike the loss task, repeated payloads are not filtered.
 */
package app.bidding.task;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import manager.MediationManager;
import registry.AdnEntry;

public class WinNotifyTask extends BidTask{
    public WinNotifyTask(BidNotifier.NotifyRecord event, HashSet<String> set, JSONObject jsonObject, long timeout) {
        super(event, set, jsonObject, timeout);
    }

    @Override
    public void onPostExecute(String s) {
        notifyWin(s);
        super.onPostExecute(s);
    }

    @Override
    public String doInBackground(Object... params) {
        return bidJson.toString();
    }

    public final void notifyWin(String res) {
        MediationManager mediationManager = MediationManager.getInstance();
        // With no mediation manager the notice is dropped without an error.
        if (mediationManager == null) {
            return;
        }
        List<AdnEntry> list = mediationManager.getAdnEntries();
        for (AdnEntry adnAdapter : list) {
            if (platformIds.contains(adnAdapter.getPlatformId())) {
                adnAdapter.getBidder().onWin(res, timeoutMs);
            }
        }
    }
}
