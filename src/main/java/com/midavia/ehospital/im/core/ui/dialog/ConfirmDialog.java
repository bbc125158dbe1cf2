/*
 * Builds, but does not show, an OK/Cancel dialog whose buttons call the callback's two methods;
 * the caller calls show on the result.
 */
package com.midavia.ehospital.im.core.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 确定/取消对话框。
 */
public final class ConfirmDialog {

    public interface ConfirmCallback {
        void doOkAction();

        void doCancelAction();
    }

    private ConfirmDialog() {
    }

    public static AlertDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, ConfirmCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) -> callback.doOkAction())
                .setNegativeButton("取消", (dialog, which) -> callback.doCancelAction())
                .create();
    }
}
