/*
 * Stateless helpers for toasts, error reporting, starting activities with optional extras,
 * permission checks, confirm dialogs and view visibility. handleError chooses between a dialog and
 * a toast, and showConfirmDialog builds on buildConfirmDialog with fixed button labels.
 */
package com.midavia.ehospital.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.v3.MessageDialog;
import com.midavia.ehospital.common.callback.DialogCallbacks;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static void showToast(Context context, String msg) {
        // The application context is used so the toast holds no reference to a short-lived
        // activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastAndLog(String tag, Context context, String msg) {
        // Logs at error level before showing the same text.
        LogUtils.error(tag, msg);
        showToast(context, msg);
    }

    /** Shows a failed request's message: a dialog over the activity while it lives, else a toast. */
    public static void handleError(Context context, Activity activity, String msg) {
        // A dialog needs an AppCompatActivity that is still running; a null, non-AppCompat or
        // finishing activity falls back to a toast.
        if (activity instanceof AppCompatActivity && !activity.isFinishing()) {
            MessageDialog.show((AppCompatActivity) activity, "", msg, "知道了", null);
        } else {
            showToast(context, msg);
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, null, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted; when no permissions are passed, the
        // loop is skipped and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Builds, without showing, a dialog whose ok button calls back; the caller may title it before show(). */
    public static AlertDialog buildConfirmDialog(Activity activity, String msg, String okText, String cancelText,
                                                 final DialogCallbacks.ConfirmCallback<DialogInterface> callback) {
        // The negative button has no listener, so tapping it only dismisses the dialog; the
        // positive button also dismisses it, after the callback runs.
        return new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(dialog);
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
    }

    public static void showConfirmDialog(Activity activity, String msg, boolean cancelable,
                                         DialogCallbacks.ConfirmCallback<DialogInterface> callback) {
        AlertDialog dialog = buildConfirmDialog(activity, msg, "确定", "取消", callback);
        // With cancelable false, the back key and outside touches no longer close the dialog, so
        // only the buttons do.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
