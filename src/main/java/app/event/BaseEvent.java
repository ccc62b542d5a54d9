package app.event;

import java.util.Locale;

import app.tracking.EventType;
import json.adapter.EventParams;

/**
 * An ad SDK tracking event. Every event's params start with the common ones: its name (the event
 * type in lower case) and the time it was built.
 */
public abstract class BaseEvent {
    public EventType eventType;

    public abstract EventParams toParams();

    public abstract EventType getEventType();

    public EventParams createParams() {
        EventParams params = new EventParams();
        params.putString("event", getEventType().name().toLowerCase(Locale.US));
        params.putNumber("timestamp", System.currentTimeMillis());
        return params;
    }

    public void putParam(EventParams params, String key, int value) {
        params.putNumber(key, value);
    }

    public void putParam(EventParams params, String key, long value) {
        params.putNumber(key, value);
    }

    public void putParam(EventParams params, String key, double value) {
        params.putNumber(key, value);
    }

    /**
     * A null value is sent as JSON null.
     */
    public void putParam(EventParams params, String key, String value) {
        params.putString(key, value);
    }
}
