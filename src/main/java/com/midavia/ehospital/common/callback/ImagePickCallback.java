package com.midavia.ehospital.common.callback;

public interface ImagePickCallback<T> {

    void onSuccess(T data);

    void onError(Throwable e);

    /** Called last, after onSuccess or onError. */
    void onFinish();
}
