// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running a native V8 engine: the host's way to answer a mini-program's event.
package io.dcloud.feature.unimp;

public class DCUniMPJSCallback {
    private Object invokedData;

    public synchronized void invoke(Object data) {
        invokedData = data;
    }

    /** What the host answered (null if it did not); for the run playing the mini-program. */
    public synchronized Object getInvokedData() {
        return invokedData;
    }
}
