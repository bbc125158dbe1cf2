/*
 * Turns text into a CODE_128 barcode bitmap with ZXing, painting each cell of the bit matrix black
 * or white.
 */
package com.midavia.ehospital.data.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public final class BarcodeUtils {

    private BarcodeUtils() {
    }

    /** A CODE_128 barcode of the content; null when the content cannot be encoded. */
    public static Bitmap createBarcode(String content, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix can be wider than requested when the code needs more room, so the bitmap
        // takes the matrix's real size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) sits at y * w + x, so with w = 300, (5, 2) is
                // index 605.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
