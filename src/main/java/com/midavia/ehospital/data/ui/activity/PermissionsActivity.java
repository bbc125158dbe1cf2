/*
 * Requests runtime permissions, reports the outcome to the starting activity through setResult,
 * then finishes. onCreate answers at once if every permission is held; otherwise the system's
 * answer arrives in onRequestPermissionsResult. checkGranted is the shared decision point for that
 * answer and for the return from the settings page. The inSettings flag links the settings-button
 * tap to the later onRestart.
 */
package com.midavia.ehospital.data.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.common.util.CommonUtils;

/**
 * Asks for the permissions in the "permissionsArray" extra and answers RESULT_OK once all are
 * granted. When some are refused it shows "dialogHint" and offers the app's settings page.
 */
public class PermissionsActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult, so the callback ignores results of any other request.
     */
    private static final int REQUEST_CODE = 100;

    private String[] permissions;
    private String dialogHint;
    /**
     * True only between the settings-button tap and the next onRestart.
     */
    private boolean inSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissionsArray");
        dialogHint = getIntent().getStringExtra("dialogHint");
        // A missing extra becomes an empty array, so the later checks never receive null.
        if (permissions == null) {
            permissions = new String[0];
        }
        // An absent or empty hint falls back to a fixed default message.
        if (TextUtils.isEmpty(dialogHint)) {
            dialogHint = "缺少必要的权限，该功能将无法使用！";
        }
        if (CommonUtils.hasPermissions(this, permissions)) {
            allGranted();
        } else {
            // The answer comes back asynchronously through onRequestPermissionsResult, carrying
            // this REQUEST_CODE.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page.
        if (inSettings) {
            // Cleared first, so a later restart that does not come from settings leaves the dialog
            // alone.
            inSettings = false;
            checkGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode == REQUEST_CODE) {
            checkGranted();
        }
    }

    /**
     * Rechecks every permission instead of reading grantResults, so both paths use one test. A
     * partial grant still counts as refused.
     */
    private void checkGranted() {
        if (CommonUtils.hasPermissions(this, permissions)) {
            allGranted();
        } else {
            showRefusedDialog();
        }
    }

    private void allGranted() {
        setResult(RESULT_OK);
        finish();
    }

    private void showRefusedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(dialogHint)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving, so onRestart knows this return comes from the
                        // settings page.
                        inSettings = true;
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the dialog is not cancelable, this button and settings are the
                        // only ways out of it.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }
}
