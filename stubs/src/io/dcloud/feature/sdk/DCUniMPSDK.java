// Stand-in for the DCloud uni-app mini-program SDK (uniMPSDK), served by no registry and running mini-programs in a native V8 engine: it remembers which mini-program is open, and a run plays the mini-program through fireEvent.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.json.JSONObject;

import java.util.ArrayList;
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

    /** There is no engine to prepare. */
    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
    }

    public void openUniMP(Context context, String appid) {
        openUniMP(context, appid, null, null);
    }

    /** Opens the mini-program at redirectPath (its home page when empty) with the given arguments. */
    public void openUniMP(Context context, String appid, String redirectPath, JSONObject arguments) {
        runningAppid = appid;
        runningPath = redirectPath;
        runningArguments = arguments;
    }

    public void closeCurrentApp() {
        runningAppid = null;
        runningPath = null;
        runningArguments = null;
    }

    /** Delivered only to a running mini-program. */
    public void sendUniMPEvent(String event, Object data) {
        if (runningAppid != null) {
            sentEvents.add(new SentEvent(runningAppid, event, data));
        }
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public String getRunningAppid() {
        return runningAppid;
    }

    public String getRunningPath() {
        return runningPath;
    }

    public JSONObject getRunningArguments() {
        return runningArguments;
    }

    public List<SentEvent> getSentEvents() {
        return sentEvents;
    }

    /** Plays the mini-program sending an event to the host, as uni.sendNativeEvent would. */
    public void fireEvent(String appid, String event, Object data) {
        if (eventCallBack != null) {
            eventCallBack.onUniMPEventReceive(appid, event, data, new DCUniMPJSCallback());
        }
    }
}
