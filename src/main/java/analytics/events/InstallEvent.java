/*
 * Reports a one-time pair of "register" and "install" events until a registration time is stored
 * in preferences. shouldReport refuses when the event is suppressed or when "event_register_time"
 * already holds a nonzero value. Otherwise it uses the static registering flag so that only one
 * report is pending at a time. onSuccess stores the current time, so isNotRegistered turns false
 * for every later check. onFailure only clears the flag, so the next shouldReport tries again.
 */
package analytics.events;

import android.content.Context;
import android.content.pm.PackageInfo;

import json.adapter.EventParams;
import json.adapter.ReportBody;

import app.analytics.EventRecord;
import app.analytics.ServerTimeInterceptor;

import common.PrefsUtil;

public class InstallEvent extends ThrottledEvent {

    /**
     * Static, so it is shared by all instances. It is set when shouldReport says yes and cleared
     * by either callback; while it is true, shouldReport returns false.
     */
    public static volatile boolean registering;
    @Override
    public ReportBody buildReport(Context context) {
        ReportBody body = new ReportBody();
        // If building the second payload throws, the body still carries the register entry added
        // before it.
        try {
            EventParams register = buildRegisterPayload(context);
            body.add(register);
            EventParams install = buildInstallPayload(context);
            body.add(install);
        } catch (Throwable throwable) {
        }
        return body;
    }

    @Override
    public boolean shouldReport(Context context) {
        if (isSuppressed(context)) {
            return false;
        }
        if (isNotRegistered(context)) {
            if  (!registering) {
                registering = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSuccess(Context context) {
        registering = false;
        PrefsUtil.putLong("event_register_time", System.currentTimeMillis());
    }

    @Override
    public void onFailure(Context context, String err) {
        registering = false;
    }

    public EventParams buildInstallPayload(Context context) {
        EventParams params = new EventParams();
        params.putString("event", "install");
        long now = 0L;
        try {
            // firstInstallTime comes from the package manager; if the lookup throws,
            // install_timestamp is sent as 0.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            now = pkgInfo.firstInstallTime;
        } catch (Throwable ignore) {}
        params.putNumber("install_timestamp", now);
        params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
        EventRecord.addCommonParams(context, params);
        return params;
    }

    public EventParams buildRegisterPayload(Context context) {
        EventParams params = new EventParams();
        params.putString("event", "register");
        // The register payload always carries -1 as its register type.
        params.putNumber("register_type", -1);
        params.putNumber("timestamp", ServerTimeInterceptor.currentServerTime());
        EventRecord.addCommonParams(context, params);
        return params;
    }

    public static boolean isNotRegistered(Context context) {
        // The 0 default means a missing key counts as not registered.
        return PrefsUtil.getLong("event_register_time", 0L) == 0L;
    }
}
