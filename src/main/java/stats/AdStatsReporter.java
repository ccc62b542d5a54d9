/*
 * Turns every ad-side happening into one EventParams JSON object and sends it on its own, or parks
 * it in the shared pending list when sending is not possible. Three gates decide: the
 * processActive flag, an uploader from SdkInitializer, and that uploader being enabled. Many
 * public methods are synonyms that delegate to one builder, so each builder fixes the event name
 * and keys. Params are built by chaining named() for name and timestamp, then instance(), round()
 * or placement() for the keys, then the extra fields.
 */
package stats;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.event.AdPingBackEvent;
import app.event.BaseEvent;
import app.event.ShowResultEvent;
import app.event.UpdateConfigEvent;
import extra.AdExtraInfo;
import json.adapter.EventParams;
import sdkinit.SdkInitializer;
import upload.ReportItem;
import upload.ReportUploader;

/**
 * The ad SDK's stats: each report is one event (app.event.* where one fits, else a named event with
 * the same first params), handed as one ReportItem to the report core's uploader (SdkInitializer),
 * which posts it to the ad-event address. Until the SDK has registered (setProcessActive(true))
 * reports wait; prepareReport sends what waits, and an upload that fails waits again for the next
 * one. Names that callers use for the same report share one event.
 */
public class AdStatsReporter {

    /**
     * Read without a lock; volatile makes the latest value visible to reporting threads. While
     * false, report() queues instead of sending.
     */
    private static volatile boolean processActive;

    /**
     * Reports that could not be sent; every access synchronizes on the list itself, including the
     * upload failure callback.
     */
    private static final List<EventParams> pending = new ArrayList<>();

    public static void setProcessActive(boolean active) {
        // Only stores the flag; reports queued while it was false wait for the next prepareReport.
        processActive = active;
    }

    /** Sends the reports that wait, in batches of at most the report core's batch size. */
    public static void prepareReport(Context context) {
        // The queue is copied and emptied under the lock, so reports added while these are sent go
        // to the new queue and are not sent twice.
        List<EventParams> waiting;
        synchronized (pending) {
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        // At least 1: a batch size of 0, as before init, would leave i at 0 and loop forever.
        int size = Math.max(1, SdkInitializer.getBatchSize());
        for (int i = 0; i < waiting.size(); i += size) {
            // For example 7 waiting with size 3 gives batches 0-2, 3-5 and 6.
            List<EventParams> batch = waiting.subList(i, Math.min(waiting.size(), i + size));
            // send returns false only when nothing can be sent now, so this batch and all after it
            // go back to wait and the loop stops; upload failures come later through send's
            // callback instead.
            if (!send(batch)) {
                synchronized (pending) {
                    // subList is a view of the local copy; addAll copies its elements into
                    // pending.
                    pending.addAll(waiting.subList(i, waiting.size()));
                }
                return;
            }
        }
    }

    public static void reportRegister(Context context) {
        // The context argument is not read; the event carries only its name and timestamp.
        report(named("register"));
    }

    public static void reportConfigLoaded() {
        report(new UpdateConfigEvent());
    }

    /** The app came back less than 5 s after an ad was set as current (ForegroundTracker). */
    public static void reportForegroundReturn(OptAdInfoInner info, String placement, OptAdInfoInner.WrappedInstance instance, long cost) {
        EventParams params = instance(named("foreground_return"), info, instance);
        params.putString("scene_name", placement);
        params.putNumber("duration", cost);
        report(params);
    }

    // ---- load rounds ----

    public static void reportLoadStart(AdExtraInfo extraInfo) {
        // round() adds the placement id and rule JSON only when extraInfo is not null.
        report(round(named("load_start"), extraInfo));
    }

    public static void reportLoadEnd(long duration, boolean success, AdExtraInfo extraInfo) {
        EventParams params = round(named("load_end"), extraInfo);
        params.putNumber("duration", duration);
        // Success is sent as status 1, failure as 0; every status field in this class uses the
        // same coding.
        params.putNumber("status", success ? 1 : 0);
        report(params);
    }

    /** A CloudSmith tier change of the placement's unit (level 1 up, 2 down). */
    public static void reportLevelChange(long ruleId, String ruleJson, String placementId, OptAdInfoInner info, java.util.UUID sessionId, OptAdInfoInner oldInfo, int level) {
        // The unit's keys come from info; sub_adn_id is never set for this event.
        EventParams params = instance(named("level_change"), info, null);
        params.putNumber("rule_id", ruleId);
        params.putString("rule", ruleJson);
        params.putString("placement_id", placementId);
        // String.valueOf writes "null" when sessionId is null.
        params.putString("request_id", String.valueOf(sessionId));
        // 0 stands for no earlier unit.
        params.putNumber("old_instance_id", oldInfo == null ? 0 : oldInfo.getInstanceId());
        params.putNumber("level", level);
        report(params);
    }

    private static EventParams round(EventParams params, AdExtraInfo extraInfo) {
        if (extraInfo != null) {
            params.putString("placement_id", extraInfo.getPlacementId());
            params.putString("rule", extraInfo.getJson());
        }
        return params;
    }

    // ---- instances of a load round ----

    public static void reportRequest(OptAdInfoInner info) {
        // Shares the name reportRequest with the placement overload below; the argument types pick
        // which event is sent.
        report(instance(named("instance_request"), info, null));
    }

    public static void reportInstanceStart(OptAdInfoInner info) {
        // Synonym: the same instance_request event.
        reportRequest(info);
    }

    public static void reportResult(OptAdInfoInner info, long duration, boolean success) {
        EventParams params = instance(named("instance_result"), info, null);
        params.putNumber("duration", duration);
        params.putNumber("status", success ? 1 : 0);
        report(params);
    }

    public static void reportInstanceResult(OptAdInfoInner info, long duration, boolean success) {
        reportResult(info, duration, success);
    }

    public static void reportInstanceEnd(OptAdInfoInner info, long duration, boolean success) {
        reportResult(info, duration, success);
    }

    public static void reportBidResult(OptAdInfoInner info) {
        EventParams params = instance(named("bid_win"), info, null);
        // Sends the real eCPM, or 0 without info, while instance() adds no unit keys for a null
        // info.
        params.putNumber("ecpm", info == null ? 0 : info.getRealEcpm());
        report(params);
    }

    public static void reportBidWin(OptAdInfoInner info) {
        reportBidResult(info);
    }

    public static void reportError(int code, Throwable error, String key, int adType, long instanceId, int platformId, Object extra) {
        EventParams params = named("error");
        params.putNumber("code", code);
        // The Throwable's toString, or "null" when no error is passed.
        params.putString("message", String.valueOf(error));
        params.putString("key", key);
        params.putNumber("ad_type", adType);
        params.putNumber("instance_id", instanceId);
        params.putNumber("adn_id", platformId);
        // Sent as JSON null rather than the text "null" when there is no extra.
        params.putString("extra", extra == null ? null : String.valueOf(extra));
        report(params);
    }

    // ---- placements: cache queries and events ----

    public static void reportHasAd(String placementId, int adType, String scene) {
        // has_ad records a query for a cached ad; reportQuery, trackFetch and the placement
        // reportRequest send this same event.
        report(placement(named("has_ad"), placementId, adType, scene));
    }

    public static void reportQuery(String placementId, int adType, String scene) {
        reportHasAd(placementId, adType, scene);
    }

    public static void trackFetch(String placementId, int adType, String scene) {
        reportHasAd(placementId, adType, scene);
    }

    public static void reportRequest(String placementId, int adType, String scene) {
        reportHasAd(placementId, adType, scene);
    }

    public static void reportHasAdResult(String placementId, int adType, String scene, boolean hasAd) {
        // reportQueryResult, trackFetchResult and the placement reportResult send this same event.
        EventParams params = placement(named("has_ad_result"), placementId, adType, scene);
        params.putNumber("status", hasAd ? 1 : 0);
        report(params);
    }

    public static void reportQueryResult(String placementId, int adType, String scene, boolean hasAd) {
        reportHasAdResult(placementId, adType, scene, hasAd);
    }

    public static void trackFetchResult(String placementId, int adType, String scene, boolean hasAd) {
        reportHasAdResult(placementId, adType, scene, hasAd);
    }

    /**
     * Overloads reportResult(info, duration, success); this one is the has_ad_result synonym.
     */
    public static void reportResult(String placementId, int adType, String scene, boolean hasAd) {
        reportHasAdResult(placementId, adType, scene, hasAd);
    }

    /** An event the app reports on a placement (its code or extra info). */
    public static void reportEvent(String placementId, String event, int adType) {
        // This event has no scene, so placement() leaves scene_name out.
        EventParams params = placement(named("placement_event"), placementId, adType, null);
        params.putString("event_code", event);
        report(params);
    }

    public static void trackBehavior(String placementId, String event, int adType) {
        reportEvent(placementId, event, adType);
    }

    public static void reportTrigger(String placementId, String event, int adType) {
        reportEvent(placementId, event, adType);
    }

    /**
     * A third reportResult overload, told apart from the has_ad_result one by its String event and
     * lack of a boolean.
     */
    public static void reportResult(String placementId, String event, int adType) {
        reportEvent(placementId, event, adType);
    }

    // ---- one ad's life ----

    public static void reportPingBack(OptAdInfoInner info, String positionId, String requestId, double ecpm, int precision,
            OptAdInfoInner.WrappedInstance instance) {
        // Built from the app's AdPingBackEvent; precision is put on its params afterwards.
        AdPingBackEvent event = new AdPingBackEvent();
        if (info != null) {
            event.setInstanceId(info.getInstanceId());
            event.setAdnId(info.getPlatformId());
            event.setAdType(info.getAdType());
        }
        if (instance != null) {
            event.setSubAdnId(instance.getAdnId());
        }
        event.setSceneName(positionId);
        event.setRequestId(requestId);
        // The ecpm argument is stored as the event's revenue.
        event.setRevenue(ecpm);
        EventParams params = event.toParams();
        params.putNumber("precision", precision);
        report(params);
    }

    public static void reportLoadResult(OptAdInfoInner info, long duration, OptAdInfoInner.WrappedInstance instance, boolean success) {
        EventParams params = instance(named("load_result"), info, instance);
        params.putNumber("duration", duration);
        params.putNumber("status", success ? 1 : 0);
        report(params);
    }

    public static void reportShow(OptAdInfoInner info, String positionId, long showTime, String requestId,
            OptAdInfoInner.WrappedInstance instance, boolean success) {
        ShowResultEvent event = new ShowResultEvent();
        if (info != null) {
            event.setInstanceId(info.getInstanceId());
            event.setAdnId(info.getPlatformId());
            event.setAdType(info.getAdType());
            event.setBidType(info.getBidType());
            // Revenue and precision come from info, so without info the event has neither.
            event.setRevenue(info.getEcpm());
            event.setPrecision(info.getPrecision());
        }
        if (instance != null) {
            event.setSubAdnId(instance.getAdnId());
        }
        event.setSceneName(positionId);
        event.setShowTime(showTime);
        event.setRequestId(requestId);
        event.setStatus(success ? 1 : 0);
        // Goes through report(BaseEvent), which sends the event's toParams().
        report(event);
    }

    public static void reportClose(OptAdInfoInner info, String positionId, OptAdInfoInner.WrappedInstance instance, long stayTime) {
        EventParams params = instance(named("close"), info, instance);
        params.putString("scene_name", positionId);
        params.putNumber("stay_time", stayTime);
        report(params);
    }

    public static void reportClick(OptAdInfoInner info, String positionId, OptAdInfoInner.WrappedInstance instance,
            long clickTime, long sinceLoad) {
        EventParams params = instance(named("click"), info, instance);
        params.putString("scene_name", positionId);
        params.putNumber("click_time", clickTime);
        // sinceLoad goes out as load_time.
        params.putNumber("load_time", sinceLoad);
        report(params);
    }

    public static void reportMisClick(OptAdInfoInner info, String positionId, OptAdInfoInner.WrappedInstance instance, long clickTime) {
        EventParams params = instance(named("mis_click"), info, instance);
        params.putString("scene_name", positionId);
        params.putNumber("click_time", clickTime);
        report(params);
    }

    public static void reportReward(OptAdInfoInner info, String positionId, OptAdInfoInner.WrappedInstance instance, int transId) {
        EventParams params = instance(named("reward"), info, instance);
        params.putString("scene_name", positionId);
        params.putNumber("trans_id", transId);
        report(params);
    }

    public static void reportBind(OptAdInfoInner info, OptAdInfoInner.WrappedInstance instance) {
        report(instance(named("bind"), info, instance));
    }

    public static void reportRefresh(OptAdInfoInner info, OptAdInfoInner.WrappedInstance instance, String positionId) {
        EventParams params = instance(named("refresh"), info, instance);
        params.putString("scene_name", positionId);
        report(params);
    }

    // ---- building and sending ----

    /** A named event with the params every app.event event starts with. */
    private static EventParams named(String name) {
        // timestamp is the wall clock when the params are built, not when a queued report is
        // finally sent.
        EventParams params = new EventParams();
        params.putString("event", name);
        params.putNumber("timestamp", System.currentTimeMillis());
        return params;
    }

    /** The ad unit's keys, as the app.event events name them; the wrapped network as sub_adn_id. */
    private static EventParams instance(EventParams params, OptAdInfoInner info, OptAdInfoInner.WrappedInstance instance) {
        // A null info adds no unit keys; the event still goes out with its name and timestamp.
        if (info != null) {
            params.putNumber("instance_id", info.getInstanceId());
            params.putNumber("adn_id", info.getPlatformId());
            params.putNumber("ad_type", info.getAdType());
            params.putString("placement_id", info.getPlacementId());
            params.putString("ad_id", info.getAdId());
        }
        if (instance != null) {
            params.putNumber("sub_adn_id", instance.getAdnId());
        }
        return params;
    }

    private static EventParams placement(EventParams params, String placementId, int adType, String scene) {
        params.putString("placement_id", placementId);
        params.putNumber("ad_type", adType);
        // scene_name is left out, not sent as null, when scene is null.
        if (scene != null) {
            params.putString("scene_name", scene);
        }
        return params;
    }

    private static void report(BaseEvent event) {
        report(event.toParams());
    }

    private static void report(EventParams params) {
        // A one-item list so a single report takes the same send and queue path as a batch.
        List<EventParams> one = new ArrayList<>();
        one.add(params);
        // When processActive is false send is not called at all, and the report waits for
        // prepareReport.
        if (!processActive || !send(one)) {
            synchronized (pending) {
                pending.addAll(one);
            }
        }
    }

    /**
     * Hands the reports to the report core's uploader (SdkInitializer); false when they were not
     * sent (no uploader yet, or uploads are off). A failed upload puts them back to wait.
     */
    private static boolean send(List<EventParams> batch) {
        ReportUploader uploader = SdkInitializer.getUploader();
        // A missing or disabled uploader means nothing was handed over, so the caller queues the
        // batch itself.
        if (uploader == null || !uploader.isEnabled()) {
            return false;
        }
        List<ReportItem> items = new ArrayList<>();
        for (EventParams params : batch) {
            // Each report becomes one item holding its JSON text.
            items.add(new ReportItem(params.toString()));
        }
        uploader.upload(items, new ReportUploader.ReportResultCallback() {
            @Override
            public void onSuccess(Collection<ReportItem> reportList) {
            }

            @Override
            public void onFailure(Collection<ReportItem> reportList, Exception e) {
                synchronized (pending) {
                    // The failed batch rejoins the queue whole; it is sent again only by the next
                    // prepareReport.
                    pending.addAll(batch);
                }
            }
        });
        // True means handed to the uploader, not delivered; delivery is known only through the
        // callback.
        return true;
    }
}
