// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running mini-programs in a native V8 engine: it remembers which mini-program is open, and a run plays the mini-program through fireEvent.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.text.TextUtils;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One mini-program runs at a time; opening another replaces it. */
public final class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private String runningAppid;
    private String runningPath;
    private JSONObject runningArguments;
    private IOnUniMPEventCallBack eventCallBack;
    private final List<SentEvent> sentEvents = new ArrayList<>();

    /** An event the host sent to a running mini-program. */
    public static final class SentEvent {
        public final String appid;
        public final String event;
        public final Object data;

        SentEvent(String appid, String event, Object data) {
            this.appid = appid;
            this.event = event;
            this.data = data;
        }
    }

    private DCUniMPSDK() {
    }

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /** There is no engine to prepare, so initialisation always succeeds. */
    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public boolean openUniMP(Context context, String appid) {
        return openUniMP(context, appid, null, null);
    }

    /** Opens the mini-program at redirectPath (its home page when empty) with the given arguments. */
    public synchronized boolean openUniMP(Context context, String appid, String redirectPath, JSONObject arguments) {
        if (TextUtils.isEmpty(appid)) {
            return false;
        }
        runningAppid = appid;
        runningPath = redirectPath;
        runningArguments = arguments;
        return true;
    }

    public synchronized boolean closeCurrentApp() {
        if (runningAppid == null) {
            return false;
        }
        runningAppid = null;
        runningPath = null;
        runningArguments = null;
        return true;
    }

    /** Delivered only to a running mini-program; false when none is open. */
    public synchronized boolean sendUniMPEvent(String event, Object data) {
        if (runningAppid == null) {
            return false;
        }
        sentEvents.add(new SentEvent(runningAppid, event, data));
        return true;
    }

    public synchronized void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public synchronized String getRunningAppid() {
        return runningAppid;
    }

    public synchronized String getRunningPath() {
        return runningPath;
    }

    public synchronized JSONObject getRunningArguments() {
        return runningArguments;
    }

    public synchronized List<SentEvent> getSentEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sentEvents));
    }

    /**
     * Plays the mini-program sending an event to the host, as uni.sendNativeEvent would. Returns the
     * callback the host may answer through, or null when the host registered no listener.
     */
    public DCUniMPJSCallback fireEvent(String appid, String event, Object data) {
        IOnUniMPEventCallBack callBack;
        synchronized (this) {
            callBack = eventCallBack;
        }
        if (callBack == null) {
            return null;
        }
        DCUniMPJSCallback jsCallback = new DCUniMPJSCallback();
        callBack.onUniMPEventReceive(appid, event, data, jsCallback);
        return jsCallback;
    }
}
