package app.tracking;

/**
 * The ad SDK's tracking events (app.event); the lower-case name is the event's name on the wire.
 */
public enum EventType {
    PING_BACK,
    INITIALIZE,
    SESSION,
    SHOULD_SHOW,
    SHOW_REQUEST,
    SHOW_RESULT,
    UPDATE_CONFIG,
    UPDATE_VERSION,
    WATERFALL_REQUEST_RESULT
}
