// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running a native V8 engine: told when initialisation finishes (the app passes none).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
}
