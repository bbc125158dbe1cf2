// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: a dialog showing the caller's layout, bound through OnBindView.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private AppCompatActivity activity;
    private int layoutId;
    private OnBindView onBindView;
    private boolean cancelable = true;

    public static CustomDialog build(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        CustomDialog cd = new CustomDialog();
        cd.activity = activity;
        cd.layoutId = layoutId;
        cd.onBindView = onBindView;
        return cd;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialog show() {
        FrameLayout frame = new FrameLayout(activity);
        View root = LayoutInflater.from(activity).inflate(layoutId, frame, false);
        frame.addView(root);
        if (onBindView != null) {
            onBindView.onBind(this, root);
        }
        // The stub shows a plain android.app.Dialog stretched to full width, without the styles
        // and enter and exit animations that DialogV3 applies to its dialogs.
        Dialog d = new Dialog(activity);
        d.setOwnerActivity(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(frame);
        d.setCancelable(cancelable);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog = d;
        d.show();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }
}
