/*
 * Picks one image through the system content chooser, copies it into the cache directory and sends
 * it as an image message through BaseAction.sendImage.
 */
package com.midavia.ehospital.im.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.midavia.ehospital.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选一张图片发送。
 */
public class ImageAction extends BaseAction {
    private static final int PICK_IMAGE = 1;

    public ImageAction() {
        super(R.drawable.nim_action_image, R.string.nim_action_image);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The packed code lets InputPanel route the result back to this action.
        getActivity().startActivityForResult(intent, makeRequestCode(PICK_IMAGE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // InputPanel passes on only the low byte, so the code is compared directly with
        // PICK_IMAGE.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The timestamped name keeps successive picks from overwriting each other.
        File file = new File(getActivity().getCacheDir(), "nim_image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            // If the copy fails, nothing is sent and nothing is shown. This includes a null stream
            // from openInputStream, which fails at in.read.
            return;
        }
        sendImage(file);
    }
}
