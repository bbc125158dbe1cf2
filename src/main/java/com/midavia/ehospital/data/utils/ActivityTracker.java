/*
 * Keeps an ordered list of activities through lifecycle callbacks, after init registers it with
 * the Application. A new activity is appended, a resumed one moves to the end, and a destroyed one
 * is removed. getTopActivity returns the last entry, and getInstance returns null until init has
 * run.
 */
package com.midavia.ehospital.data.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Knows the app's live activities, the last resumed one on top. */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;

    /**
     * Holds strong references, so an activity stays reachable until onActivityDestroyed removes
     * it.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityTracker() {
    }

    public static synchronized void init(Application application) {
        instance = new ActivityTracker();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static synchronized ActivityTracker getInstance() {
        return instance;
    }

    @Nullable
    public synchronized Activity getTopActivity() {
        // Null when the list is empty, as before any activity is created or after all are
        // destroyed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        // Removing, then adding, moves an activity to the end without duplicating it: [A, B] with
        // A resumed becomes [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }

    /**
     * Start, pause, stop and state saving leave the order untouched.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
