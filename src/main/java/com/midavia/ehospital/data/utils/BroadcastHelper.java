/*
 * A process-wide singleton around the application Context that registers receivers keyed by action
 * and sends broadcasts limited to this package. register keeps one receiver per action and
 * unregisters the earlier one first. unregister finds the receiver by its action.
 */
package com.midavia.ehospital.data.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Broadcasts within this app; the payload travels in the extra "broadcast_result". */
public final class BroadcastHelper {

    public static final String EXTRA_RESULT = "broadcast_result";

    private static BroadcastHelper instance;

    private final Context context;
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    private BroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        // Holding the application context, not the caller's, lets the helper outlive the activity
        // that asked for it.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BroadcastHelper(app);
        }
        return instance;
    }

    /** Registers the receiver for the action, replacing any receiver registered for it before. */
    public synchronized void register(String action, BroadcastReceiver receiver) {
        unregister(action);
        IntentFilter filter = new IntentFilter(action);
        // From Android 13 on, a receiver registered at runtime must declare whether it is
        // exported. NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(action, receiver);
    }

    public synchronized void unregister(String action) {
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void sendBroadcast(String action, Serializable payload) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        // The payload must be Serializable; receivers read it back under EXTRA_RESULT.
        intent.putExtra(EXTRA_RESULT, payload);
        context.sendBroadcast(intent);
    }
}
