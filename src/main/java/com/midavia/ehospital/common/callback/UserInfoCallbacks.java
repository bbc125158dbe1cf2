/*
 * Holds a save callback that reports either plain success or the failure's Throwable.
 */
package com.midavia.ehospital.common.callback;

public final class UserInfoCallbacks {

    private UserInfoCallbacks() {
    }

    public interface SaveCallback {
        void onSuccess();

        void onError(Throwable e);
    }
}
