// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: button listener; returning true keeps the dialog open.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
