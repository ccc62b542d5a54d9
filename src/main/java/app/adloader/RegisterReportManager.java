/*
 * Starts SDK initialization, supplies the uploader that posts batched report items, and drives
 * register reporting. After init, with either result, startRegister sends a register report. On
 * its first call only, it also starts a self-rescheduling task that prepares reports every minute
 * or every 60 to 119 minutes. onAppResume reports again once initialization has succeeded;
 * otherwise it leaves a flag that a later startRegister with needRetry consumes.
 */
package app.adloader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvator.ads.admanager.log.AdLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import core.AppContextHolder;

import app.config.FeatureFlags;

import stats.AdStatsReporter;
import report.ReportHttpClient;
import report.ReportSerializer;

import ads.lifecycle.TaskScheduler;

import sdkinit.SdkInitializer;

import storage.AdSwitchGate;
import prefs.SharedPrefsUtil;

import upload.ReportItem;
import upload.ReportUploader;

public class RegisterReportManager {
    public static volatile RegisterReportManager instance;
    /**
     * Set by the first startRegister, so the repeating task is scheduled a single time for this
     * manager.
     */
    public final AtomicBoolean registering = new AtomicBoolean(false);
    /**
     * Set only when SDK initialization succeeds; onAppResume checks it before reporting.
     */
    public boolean registered = false;

    public static RegisterReportManager getInstance() {
        if (instance == null) {
            synchronized (RegisterReportManager.class) {
                if (instance == null) {
                    instance = new RegisterReportManager();
                }
            }
        }
        return instance;
    }


    /**
     * Each run prepares reports and schedules the next run with the same flag, so the task repeats
     * indefinitely.
     */
    private void runRegisterTask(Context context, boolean force) {
        AdStatsReporter.prepareReport(context);
        scheduleRegister(context, force);
    }


    /**
     * 上报register
     *
     * @param context     context
     * @param needRetry   是否需要重试
     * @param isForceInit 业务是否强制立即初始化SDK
     */
    public void reportRegister(Context context, boolean isForceInit, boolean needRetry) {
        Context applicationContext = context.getApplicationContext();
        // Both outcomes continue to startRegister; only success marks the manager registered.
        SdkInitializer.init(applicationContext, isForceInit, 5, new SdkInitializer.InitCallback() {
            @Override
            public void onSuccess() {
                registered=true;
                startRegister(applicationContext, isForceInit, needRetry);
            }

            @Override
            public void onFailure() {
                startRegister(applicationContext, isForceInit, needRetry);
            }
        }, new ReportUploader() {
            @Override
            public String upload(Collection<ReportItem> reportList, ReportUploader.ReportResultCallback callback) {
                // Items with empty content are skipped. One whose content is not a JSON object
                // makes the whole batch fail, and upload returns null.
                JsonArray reportBody = new JsonArray();
                String reportStr = null;
                try {
                    for (ReportItem reportItem : reportList) {
                        if (reportItem != null && !TextUtils.isEmpty(reportItem.content)) {
                            reportBody.add(JsonParser.parseString(reportItem.content).getAsJsonObject());
                        }
                    }
                    ReportSerializer reportSerializer = new ReportSerializer();
                    reportStr = reportSerializer.serialize(reportBody);
                    if (FeatureFlags.enabled)
                        AdLog.d("report", "开始上报: " + reportStr);
                    // The post is asynchronous: the serialized string is returned before the
                    // outcome, which arrives through callback.
                    ReportHttpClient.post(reportStr, AppContextHolder.getInstance().getReportUrl(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (FeatureFlags.enabled)
                                AdLog.d("report", "上报失败: " + e.toString());
                            callback.onFailure(reportList, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String json = body.string();
                                    // Only a body whose code field is 0 counts as success. Any
                                    // other code, a missing body or an unparsable one reports
                                    // failure with a generic exception.
                                    int code = new JSONObject(json).getInt("code");
                                    if (code == 0) {
                                        if (FeatureFlags.enabled)
                                            AdLog.d("report", "上报成功");
                                        callback.onSuccess(reportList);
                                        return;
                                    }
                                    if (FeatureFlags.enabled)
                                        AdLog.d("report", "上报失败，code：" + code + "json:" + json);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            if (FeatureFlags.enabled)
                                AdLog.d("report", "上报失败，异常");
                            callback.onFailure(reportList, new Exception());
                        }
                    });

                } catch (Exception e) {
                    reportStr = null;
                }
                return reportStr;
            }

            @Override
            public boolean isEnabled() {
                return AdSwitchGate.isOpen();
            }
        });

    }


    /**
     * The process is marked active and AdConfigManager2 is told init finished before any register
     * report is sent.
     */
    public final void startRegister(Context context, boolean isForceInit, boolean needRetry) {
        AdStatsReporter.setProcessActive(true);
        AdConfigManager2.getInstance().notifyInitFinished();

        // With needRetry, a report is sent only if onAppResume left the flag set, and the flag is
        // cleared first so it is used once; without needRetry, a report is always sent.
        if (needRetry) {
            if (SharedPrefsUtil.getBoolean(context, "key_need_report_register", false)) {
                SharedPrefsUtil.putBoolean(context, "key_need_report_register", false);
                AdStatsReporter.reportRegister(context);
            }
        } else {
            AdStatsReporter.reportRegister(context);
        }

        // isForceInit is passed as the foreground flag, which selects the one-minute delay.
        if (registering.compareAndSet(false, true)) {
            AdStatsReporter.prepareReport(context);
            scheduleRegister(context, isForceInit);
        }
    }

    /**
     * Before a successful init, the flag is set instead of reporting, to be consumed by the next
     * startRegister with needRetry.
     */
    public void onAppResume(Context context) {
        if (registered && context != null) {
            AdStatsReporter.reportRegister(context.getApplicationContext());
        } else {
            SharedPrefsUtil.putBoolean(context, "key_need_report_register", true);
        }
    }

    /**
     * Delay in minutes: 1 when the flag is true, otherwise 60 plus nextInt(60), so 60 to 119; a
     * draw of 30 gives 90 minutes.
     */
    public final void scheduleRegister(Context context, boolean isAppForeground) {
        Random random = new Random();
        long time = 1;
        if (!isAppForeground) {
            time = 60 + random.nextInt(60);
        }
        TaskScheduler.scheduleTask(() -> RegisterReportManager.this.runRegisterTask(context, isAppForeground), time, TimeUnit.MINUTES);
    }


    public boolean isRegistered() {
        return registered;
    }
}
