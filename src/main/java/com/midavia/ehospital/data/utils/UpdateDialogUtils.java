/*
 * Shows an update prompt built with AlertDialog. The positive button's listener is attached after
 * show(), so a click can open the download URL without closing a forced dialog.
 */
package com.midavia.ehospital.data.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.midavia.ehospital.common.util.CommonUtils;

public final class UpdateDialogUtils {

    private UpdateDialogUtils() {
    }

    /** Offers the new version; "立即更新" opens the download link. A forced update's dialog stays open. */
    public static void show(final Context context, String version, String size, final String downloadUrl,
                            String intro, final boolean forced) {
        // A forced dialog can't be cancelled with back or an outside touch, and it has no negative
        // button because that button's label is null.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version)
                .setMessage("大小：" + size + "\n" + intro)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", null)
                .setNegativeButton(forced ? null : "以后再说", null)
                .show();
        // getButton works only after show(). Replacing the listener here skips the builder's
        // automatic dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!forced) {
                    dialog.dismiss();
                }
                // If no app can view the URL, a toast reports it instead.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast(context, "无法打开下载地址");
                }
            }
        });
    }
}
