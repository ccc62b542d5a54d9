/*
 * Reports a waterfall request outcome as a WATERFALL_REQUEST_RESULT event, adding the request time
 * and status to the params from createParams.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class WaterfallRequestResultEvent extends BaseEvent{

    /**
     * requestTime and status are sent as set, each 0 when never set.
     */
    public long requestTime;
    public int status;


    public WaterfallRequestResultEvent() {
        eventType = EventType.WATERFALL_REQUEST_RESULT;
    }

    @Override
    public EventParams toParams() {
        EventParams params = createParams();

        putParam(params, "request_time", requestTime);
        putParam(params, "status", status);

        return params;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }





    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
