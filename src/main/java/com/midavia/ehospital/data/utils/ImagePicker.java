/*
 * Opens the system content picker for images and copies the chosen item into a "picked" folder
 * under the cache directory. pick registers a one-off result launcher and launches it. The result
 * callback runs copy, which looks up a display name through displayName, streams the content into
 * a file and wraps it in a FileData with a MIME type. Each launcher unregisters itself when its
 * result arrives.
 */
package com.midavia.ehospital.data.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.midavia.ehospital.common.callback.ImagePickCallback;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Lets the user pick an image with the system picker and hands back a copy in the app's cache. */
public final class ImagePicker {

    /**
     * Supplies the result registry, the content resolver and the cache directory for as long as
     * the picker lives.
     */
    private final ComponentActivity activity;

    private ImagePicker(ComponentActivity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(ComponentActivity activity) {
        return new ImagePicker(activity);
    }

    /** onSuccess with the copied file, or onError; onFinish last. Cancelling the picker calls only onFinish. */
    public void pick(final ImagePickCallback<FileData> callback) {
        // A one-element array lets the anonymous callback reach the launcher, which is only
        // assigned after register returns.
        final ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // Registering on the registry with no lifecycle owner is allowed at any time, but
        // unregistering is then left to the callback. The nanoTime suffix gives each pick its own
        // key, so overlapping picks don't replace each other.
        launcher[0] = activity.getActivityResultRegistry().register("image_picker_" + System.nanoTime(),
                new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        launcher[0].unregister();
                        if (uri != null) {
                            try {
                                callback.onSuccess(copy(uri));
                            } catch (IOException | SecurityException e) {
                                callback.onError(e);
                            }
                        }
                        callback.onFinish();
                    }
                });
        launcher[0].launch("image/*");
    }

    private FileData copy(Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        String mimeType = resolver.getType(uri);
        String name = displayName(resolver, uri);
        // With no usable display name the file gets a timestamped name of the form
        // image_<millis>.jpg.
        if (name == null) {
            name = "image_" + System.currentTimeMillis() + ".jpg";
        }
        File dir = new File(activity.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建缓存目录");
        }
        // A later pick with the same display name overwrites the earlier file.
        File file = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("无法读取所选图片");
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // When the resolver reports no type, image/jpeg is assumed.
        return new FileData(file, name, mimeType == null ? "image/jpeg" : mimeType);
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // getName keeps only the last path segment, so the copy lands directly in the
                // picked folder.
                return new File(cursor.getString(0)).getName();
            }
        }
        return null;
    }
}
