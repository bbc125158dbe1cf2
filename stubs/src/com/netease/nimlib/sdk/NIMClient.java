// Stand-in for the NetEase IM SDK (NIM): entry point; services are served by the in-memory StubIM.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {
    private NIMClient() {
    }

    /** With a stored LoginInfo the SDK logs in by itself, as after an app restart. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        StubIM.init(context, info);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) StubIM.service(clazz);
    }

    public static StatusCode getStatus() {
        return StubIM.status();
    }
}
