// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: a menu list at the bottom of the screen on android.app.AlertDialog.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {

    private AppCompatActivity activity;
    private CharSequence title;
    private String[] menuTexts = new String[0];
    private OnMenuItemClickListener listener;
    private boolean cancelable = true;
    private boolean showCancelButton = true;

    public static BottomMenu build(AppCompatActivity activity) {
        BottomMenu menu = new BottomMenu();
        menu.activity = activity;
        return menu;
    }

    /** DEFAULT, the only align, keeps the menu at the bottom. */
    public BottomMenu setAlign(ALIGN align) {
        return this;
    }

    public BottomMenu setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BottomMenu setMenuTextList(String[] menuTexts) {
        this.menuTexts = menuTexts;
        return this;
    }

    public BottomMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomMenu setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BottomMenu setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
        return this;
    }

    public BottomMenu show() {
        final String[] items = menuTexts;
        // The menu is a plain AlertDialog item list with a fixed 取消 cancel button, whereas the
        // library inflates its own themed menu layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        listener.onClick(items[which], which);
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (showCancelButton) {
            builder.setNegativeButton("取消", null);
        }
        AlertDialog d = builder.create();
        d.setOwnerActivity(activity);
        d.setCancelable(cancelable);
        dialog = d;
        d.show();
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }
}
