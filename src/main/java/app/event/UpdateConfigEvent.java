/*
 * Marks a config update as an UPDATE_CONFIG event that carries only the params createParams builds
 * and adds none of its own.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class UpdateConfigEvent extends BaseEvent{



    public UpdateConfigEvent() {
        eventType = EventType.UPDATE_CONFIG;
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
