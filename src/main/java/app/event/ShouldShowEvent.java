/*
 * Records a should-show check for a scene as a SHOULD_SHOW event, sending the scene name and the
 * cache size the caller set.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class ShouldShowEvent extends BaseEvent {
    public String sceneName;
    public int cacheSize;

    public ShouldShowEvent() {
        eventType = EventType.SHOULD_SHOW;
    }

    @Override
    public EventParams toParams() {
        EventParams params = createParams();

        putParam(params, "scene_name", sceneName);
        // cacheSize is whatever count the caller supplied, 0 when never set.
        putParam(params, "cache_size", cacheSize);

        return params;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }






    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}
