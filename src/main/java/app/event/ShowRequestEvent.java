/*
 * Records a show request for an ad instance as a SHOW_REQUEST event; toParams emits the instance,
 * network, ad type, bid type and scene under snake_case keys.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class ShowRequestEvent extends BaseEvent {
    public int adnId;
    public String sceneName;
    public int adType;
    /**
     * bidType is sent as given and is 0 when never set.
     */
    public int bidType;
    public long instanceId;

    public ShowRequestEvent() {
        eventType = EventType.SHOW_REQUEST;
    }

    @Override
    public EventParams toParams() {
        EventParams params = createParams();
        putParam(params, "instance_id", instanceId);
        putParam(params, "adn_id", adnId);
        putParam(params, "ad_type", adType);
        putParam(params, "bid_type", bidType);
        putParam(params, "scene_name", sceneName);
        return params;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }



    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }
}
