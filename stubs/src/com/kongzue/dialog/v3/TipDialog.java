// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: wait and tip boxes; one shows at a time, a tip closes itself after 1.5 s.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {

    public enum TYPE {
        SUCCESS, WARNING, ERROR
    }

    private static final long TIP_TIME = 1500;
    private static TipDialog current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::doDismiss;

    public static TipDialog show(AppCompatActivity activity, CharSequence message, TYPE type) {
        TipDialog tip = open(activity, message, type);
        tip.handler.postDelayed(tip.autoDismiss, TIP_TIME);
        return tip;
    }

    public static TipDialog showWait(AppCompatActivity activity, CharSequence message) {
        return open(activity, message, null);
    }

    /** Closes the wait or tip box now showing. */
    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
        }
    }

    /** A null type makes a wait box: a spinner that stays until dismissed. */
    private static TipDialog open(AppCompatActivity activity, CharSequence message, TYPE type) {
        dismiss();
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0333333);
        bg.setCornerRadius(10 * density);
        box.setBackground(bg);

        if (type == null) {
            box.addView(new ProgressBar(activity));
        } else {
            TextView icon = new TextView(activity);
            // Icons are text glyphs in fixed colours here, whereas the library shows its own image
            // drawable for each type.
            icon.setText(type == TYPE.SUCCESS ? "✓" : type == TYPE.WARNING ? "!" : "✕");
            icon.setTextColor(type == TYPE.SUCCESS ? 0xFF7ED67E : type == TYPE.WARNING ? 0xFFFFC14D : 0xFFFF6B6B);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            icon.setGravity(Gravity.CENTER);
            box.addView(icon);
        }
        TextView text = new TextView(activity);
        text.setId(android.R.id.message);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, pad / 2, 0, 0);
        text.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
        box.addView(text);

        TipDialog tip = new TipDialog();
        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(type != null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnDismissListener(d -> {
            tip.handler.removeCallbacks(tip.autoDismiss);
            if (current == tip) {
                current = null;
            }
        });
        tip.dialog = dialog;
        current = tip;
        dialog.show();
        return tip;
    }
}
