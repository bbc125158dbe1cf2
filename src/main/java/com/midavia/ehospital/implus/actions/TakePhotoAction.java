/*
 * A chat action that takes one photo with the system camera and sends it. onClick checks the
 * camera permission and launches the capture. onActivityResult then writes the returned bitmap to
 * a cache JPEG and passes that file to sendImage.
 */
package com.midavia.ehospital.implus.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.business.session.actions.BaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍一张照片发送。
 */
public class TakePhotoAction extends BaseAction {
    private static final int TAKE_PHOTO = 2;

    public TakePhotoAction() {
        super(R.drawable.nim_action_camera, R.string.nim_action_camera);
    }

    @Override
    public void onClick() {
        // 清单声明了相机权限，未授权时拍照 Intent 会被系统拒绝
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // This click only asks for the permission and returns; the camera is not opened.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    makeRequestCode(TAKE_PHOTO));
            return;
        }
        // No EXTRA_OUTPUT is set, so the camera hands back only a small bitmap in the data extra.
        getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), makeRequestCode(TAKE_PHOTO));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures, other requests and results without extras send nothing.
        if (requestCode != TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        // The millisecond timestamp keeps each file name distinct; the JPEG is written at quality
        // 90 of 100.
        File file = new File(getActivity().getCacheDir(), "nim_photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        sendImage(file);
    }
}
