/*
 * Decides whether an event is reported and may rewrite its body.
 */
package app.analytics;

import json.adapter.ReportBody;

public interface EventFilter {

    boolean shouldReport(EventRecord event);

    ReportBody transform(EventRecord event, ReportBody body);

}
