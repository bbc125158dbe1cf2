package com.midavia.ehospital.common.callback;

public final class InputCallbacks {

    private InputCallbacks() {
    }

    /** Text-change events of one input; implement only the ones needed. */
    public interface ConfirmCallback<T> {
        default void beforeTextChanged(T data) {
        }

        /** Any change of the text. */
        default void onChanged(T data) {
        }

        default void afterTextChanged(T data) {
        }

        /** The text became empty. */
        default void onReset(T data) {
        }
    }
}
