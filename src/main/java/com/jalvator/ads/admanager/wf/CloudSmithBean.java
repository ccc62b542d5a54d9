package com.jalvator.ads.admanager.wf;

/**
 * One CloudSmith tier of a placement's platform: the unit serving it and its last four request
 * results. Four successes in a row ask for the tier above, four failures for the one below.
 */
public class CloudSmithBean {
    private static final int WINDOW = 4;
    private String placementId;
    private int platformId;
    private long instanceId;
    private boolean needProtect;
    private int requestCount;
    private final boolean[] recent = new boolean[WINDOW];

    public void setInfo(String placementId, int platformId, long instanceId) {
        this.placementId = placementId;
        this.platformId = platformId;
        this.instanceId = instanceId;
        this.requestCount = 0;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public boolean isNeedProtect() {
        return needProtect;
    }

    public void setNeedProtect(boolean needProtect) {
        this.needProtect = needProtect;
    }

    public void onRequestSuccess() {
        record(true);
    }

    public void onRequestFailed() {
        record(false);
    }

    private void record(boolean success) {
        recent[requestCount % WINDOW] = success;
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Share of successes among the last (up to four) requests.
     */
    public double getCurrentRate() {
        int n = Math.min(requestCount, WINDOW);
        if (n == 0) {
            return 0;
        }
        int ok = 0;
        for (int i = 0; i < n; i++) {
            if (recent[i]) ok++;
        }
        return (double) ok / n;
    }

    public boolean needLevelUp() {
        return requestCount >= WINDOW && getCurrentRate() == 1;
    }

    public boolean needLevelDown() {
        return requestCount >= WINDOW && getCurrentRate() == 0;
    }
}
