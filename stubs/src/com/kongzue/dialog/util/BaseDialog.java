// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: common base of the dialogs, each shown as an android.app.Dialog.
package com.kongzue.dialog.util;

import android.app.Activity;
import android.app.Dialog;

public abstract class BaseDialog {

    public enum ALIGN {
        DEFAULT
    }

    protected Dialog dialog;

    public void doDismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        // A destroyed activity has already taken the dialog's window away.
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }
}
