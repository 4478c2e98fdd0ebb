// Stand-in for the Pangle ads SDK (PAGConfig): Pangle is not served by Maven Central; holds the settings the app passes to PAGSdk.init.
package com.bytedance.sdk.openadsdk.api.init;

/** The init settings the app sets; the stand-in keeps them and reads none. */
public final class PAGConfig {
    private final String appId;
    private final boolean useTextureView;
    private final boolean debugLog;
    private final boolean supportMultiProcess;
    private final int childDirected;
    private final int gdprConsent;

    PAGConfig(Builder b) {
        this.appId = b.appId;
        this.useTextureView = b.useTextureView;
        this.debugLog = b.debugLog;
        this.supportMultiProcess = b.supportMultiProcess;
        this.childDirected = b.childDirected;
        this.gdprConsent = b.gdprConsent;
    }

    public static final class Builder {
        private String appId;
        private boolean useTextureView;
        private boolean debugLog;
        private boolean supportMultiProcess;
        private int childDirected = -1;
        private int gdprConsent = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setGDPRConsent(int gdprConsent) {
            this.gdprConsent = gdprConsent;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
