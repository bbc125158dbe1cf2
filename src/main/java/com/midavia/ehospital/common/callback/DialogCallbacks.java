/*
 * Holds a callback invoked with the dialog when its confirm button is pressed.
 */
package com.midavia.ehospital.common.callback;

public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    public interface ConfirmCallback<T> {
        void onConfirm(T dialog);
    }
}
