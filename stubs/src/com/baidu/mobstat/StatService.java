// Stand-in for Baidu Mobstat's StatService: its served jar (mtj-sdk 4.0.7.6) fails bytecode verification and would report to Baidu's servers; here it only records its state.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private static boolean authorized;
    private static boolean started;

    private StatService() {
    }

    public static synchronized void setAuthorizedState(Context context, boolean authorizedState) {
        authorized = authorizedState;
    }

    /** Statistics start only once the user's consent has been recorded. */
    public static synchronized void start(Context context) {
        if (authorized) {
            started = true;
        }
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
