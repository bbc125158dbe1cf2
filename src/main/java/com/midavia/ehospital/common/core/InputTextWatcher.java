/*
 * Adapts Android's TextWatcher to an InputCallbacks.ConfirmCallback, passing on only the text
 * before, during and after each edit, plus onReset when an edit leaves the field empty; positions
 * and counts are dropped.
 */
package com.midavia.ehospital.common.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.midavia.ehospital.common.callback.InputCallbacks;

public class InputTextWatcher implements TextWatcher {

    private final InputCallbacks.ConfirmCallback<CharSequence> callback;

    public InputTextWatcher(InputCallbacks.ConfirmCallback<CharSequence> callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        callback.beforeTextChanged(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        callback.onChanged(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        callback.afterTextChanged(s);
        // onReset follows afterTextChanged, so a listener sees the empty text there first.
        if (s.length() == 0) {
            callback.onReset(s);
        }
    }
}
