// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATDebuggerConfig).
package com.anythink.core.api;

public class ATDebuggerConfig {
    public final int networkFirmId;

    ATDebuggerConfig(int networkFirmId) { this.networkFirmId = networkFirmId; }

    public static class Builder {
        private final int networkFirmId;

        public Builder(int networkFirmId) { this.networkFirmId = networkFirmId; }

        public ATDebuggerConfig build() { return new ATDebuggerConfig(networkFirmId); }
    }
}
