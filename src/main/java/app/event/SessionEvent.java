/*
 * Describes a session as a SESSION tracking event; toParams adds its type, id and duration under
 * snake_case keys to the params createParams starts with.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class SessionEvent extends BaseEvent{
    public int type;
    public String sessionId;
    public long sessionDuration;

    public SessionEvent() {
        eventType = EventType.SESSION;
    }

    @Override
    public EventParams toParams() {
        EventParams params = createParams();

        putParam(params, "type", type);
        // An unset sessionId reaches putParam as null.
        putParam(params, "session_id", sessionId);
        putParam(params, "session_duration", sessionDuration);

        return params;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }



    public void setSessionDuration(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
