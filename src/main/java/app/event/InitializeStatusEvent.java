/*
 * Reports an initialization status as an INITIALIZE tracking event: the constructor sets the type
 * and toParams adds initialize_status to the params from createParams.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class InitializeStatusEvent extends BaseEvent {

    public int initializeStatus;

    public InitializeStatusEvent() {
        eventType = EventType.INITIALIZE;
    }

    @Override
    public EventParams toParams() {
        EventParams params = createParams();

        putParam(params, "initialize_status", initializeStatus);

        return params;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }




    public void setInitializeStatus(int initializeStatus) {
        this.initializeStatus = initializeStatus;
    }
}
