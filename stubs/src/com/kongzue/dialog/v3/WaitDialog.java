// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: the wait box, closed by TipDialog.dismiss().
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog {

    public static TipDialog show(AppCompatActivity activity, CharSequence message) {
        return TipDialog.showWait(activity, message);
    }
}
