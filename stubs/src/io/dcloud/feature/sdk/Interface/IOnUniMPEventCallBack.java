// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running a native V8 engine: the host's listener for events a mini-program sends.
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appid, String event, Object data, DCUniMPJSCallback callback);
}
