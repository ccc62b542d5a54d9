// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATAdStatusInfo): whether an ad is ready and who filled it.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean ready;
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(boolean ready, ATAdInfo topAdInfo) {
        this.ready = ready;
        this.topAdInfo = topAdInfo;
    }

    public boolean isReady() { return ready; }

    public ATAdInfo getATTopAdInfo() { return topAdInfo; }
}
