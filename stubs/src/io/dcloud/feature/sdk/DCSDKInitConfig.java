// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running a native V8 engine: its start-up settings (none are used here).
package io.dcloud.feature.sdk;

public final class DCSDKInitConfig {
    public static final class Builder {
        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
