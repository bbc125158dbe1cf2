package com.midavia.ehospital.common.callback;

import com.midavia.ehospital.common.exception.SystemException;

public final class ApiCallbacks {

    private ApiCallbacks() {
    }

    /** Result of one server request: onSuccess or onError, then onFinish, on the main thread. */
    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(T result);

        public void onError(SystemException e) {
        }

        public void onFinish() {
        }
    }
}
