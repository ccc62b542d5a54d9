/*
 * Marks a version update as an UPDATE_VERSION event that carries only the params createParams
 * builds and adds none of its own.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class UpdateVersionEvent extends BaseEvent{


    public UpdateVersionEvent() {
        eventType = EventType.UPDATE_VERSION;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public EventParams toParams() {
        return createParams();
    }

}
