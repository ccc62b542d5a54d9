/*
 * Builds an "updateVersion" event with server time and common parameters, and inherits caching
 * from CacheableEvent.
 */
package analytics.events;

import android.content.Context;

import json.adapter.EventParams;
import json.adapter.ReportBody;

import app.analytics.EventRecord;
import app.analytics.ServerTimeInterceptor;

import cache.CacheableEvent;

public class UpdateVersionEvent extends CacheableEvent {

    @Override
    public ReportBody buildReport(Context context) {
        ReportBody body = new ReportBody();
        try {
            EventParams params = new EventParams();
            params.putString("event", "updateVersion");
            params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
            EventRecord.addCommonParams(context, params);
            body.add(params);
        } catch (Exception e) {}
        return body;
    }

}
