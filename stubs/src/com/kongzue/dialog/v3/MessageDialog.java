// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: message box on android.app.AlertDialog with ok and optional cancel buttons.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {

    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;

    /** A null cancelText leaves the cancel button out. */
    public static MessageDialog show(AppCompatActivity activity, CharSequence title, CharSequence message,
                                     CharSequence okText, CharSequence cancelText) {
        MessageDialog md = new MessageDialog();
        // The message shows in a plain AlertDialog here, whereas the library shows it in its own
        // themed layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okText, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        md.dialog = dialog;
        dialog.show();
        md.hook(dialog.getButton(DialogInterface.BUTTON_POSITIVE), true);
        if (cancelText != null) {
            md.hook(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), false);
        }
        return md;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    // A listener returning true keeps the dialog open.
    private void hook(Button button, boolean ok) {
        button.setOnClickListener(v -> {
            OnDialogButtonClickListener listener = ok ? okListener : cancelListener;
            if (listener == null || !listener.onClick(this, v)) {
                doDismiss();
            }
        });
    }
}
