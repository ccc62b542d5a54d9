/*
 * Records the outcome of a show as a SHOW_RESULT event. It carries instance and network ids,
 * scene, show time, status, and revenue with its currency and precision. Fields are public and
 * also have setters. toParams reads them when it is called, so values set afterwards are not in
 * the params it returned.
 */
package app.event;

import json.adapter.EventParams;
import app.tracking.EventType;

public class ShowResultEvent extends BaseEvent {
    public int adnId;
    public String sceneName;
    public long showTime;
    public int adType;
    public int bidType;
    public long instanceId;
    public String requestId;
    public double revenue;
    public String currency;
    public int precision;
    public int status;
    /**
     * -1 is sent for sub instance and sub network when no sub-level ids are set.
     */
    public int subInstanceId = -1;
    public long subAdnId = -1;

    public ShowResultEvent() {
        eventType = EventType.SHOW_RESULT;
    }


    @Override
    public EventParams toParams() {
        // Every field is put, unset ones with their defaults: 0, null, or -1 for the two sub ids.
        EventParams params = createParams();
        putParam(params, "instance_id", instanceId);
        putParam(params, "adn_id", adnId);
        putParam(params, "ad_type", adType);
        putParam(params, "bid_type", bidType);
        putParam(params, "scene_name", sceneName);
        putParam(params, "show_time", showTime);
        putParam(params, "status", status);
        putParam(params, "revenue", revenue);
        putParam(params, "currency", currency);
        putParam(params, "precision", precision);
        putParam(params, "request_id", requestId);
        putParam(params, "sub_instance_id", subInstanceId);
        putParam(params, "sub_adn_id", subAdnId);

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

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubAdnId(long subAdnId) {
        this.subAdnId = subAdnId;
    }

    public void setSubInstanceId(int subInstanceId) {
        this.subInstanceId = subInstanceId;
    }
}
