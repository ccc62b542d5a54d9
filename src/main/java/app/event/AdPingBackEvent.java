/*
 * Carries one revenue ping-back for an ad instance and turns it into tracking parameters. The
 * constructor fixes the event type to PING_BACK. Callers fill the fields directly or through the
 * setters, then toParams adds them under snake_case keys to the params createParams returns.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class AdPingBackEvent extends BaseEvent {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public String requestId;
    public double revenue;
    /**
     * -1 is the value sent when no sub instance or sub network id is set.
     */
    public int subInstanceId = -1;
    public long subAdnId = -1;

    /**
     * Stays 0 unless setDynamicFloorPrice is called, and is sent either way.
     */
    public int dynamicFloorPrice = 0;

    public AdPingBackEvent() {
        eventType = EventType.PING_BACK;
    }



    @Override
    public EventParams toParams() {
        // putParam is called for every field, defaults included, so each ping-back offers the same
        // key set.
        EventParams params = createParams();

        putParam(params, "instance_id", instanceId);
        putParam(params, "adn_id", adnId);
        putParam(params, "ad_type", adType);
        putParam(params, "scene_name", sceneName);
        putParam(params, "revenue", revenue);
        putParam(params, "request_id", requestId);
        putParam(params, "sub_instance_id", subInstanceId);
        putParam(params, "sub_adn_id", subAdnId);
        putParam(params, "dynamic_floor_price", dynamicFloorPrice);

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

    public void setDynamicFloorPrice(int dynamicFloorPrice) {
        this.dynamicFloorPrice = dynamicFloorPrice;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setSubAdnId(long subAdnId) {
        this.subAdnId = subAdnId;
    }

    public void setSubInstanceId(int subInstanceId) {
        this.subInstanceId = subInstanceId;
    }
}
