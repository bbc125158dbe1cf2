// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running a native V8 engine: the host's way to answer a mini-program's event (this app sends no answer).
package io.dcloud.feature.unimp;

public class DCUniMPJSCallback {
}
