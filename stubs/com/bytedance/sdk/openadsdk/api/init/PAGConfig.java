// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk.api.init.PAGConfig): the init config.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public String appId;
    public int appIcon;

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }

        public Builder appIcon(int appIcon) { config.appIcon = appIcon; return this; }

        /**
         * Ignored here, as is supportMultiProcess; the real builder keeps both.
         */
        public Builder useTextureView(boolean use) { return this; }

        public Builder supportMultiProcess(boolean support) { return this; }

        public PAGConfig build() { return config; }
    }
}
