/*
 * Lets the user draw a signature on SignPadView, a custom view that records finger strokes in one
 * Path. On confirm, that path is rendered onto a white bitmap and written as a PNG in the app's
 * private files directory. The agreement id from the intent names the file; clear resets the pad,
 * and confirm refuses an empty pad.
 */
package com.midavia.ehospital.user.ui.activity.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signing screen of an agreement: the user signs on the pad and the signature is kept as
 * signature_&lt;Id&gt;.png in the app's files.
 */
public class SignatureActivity extends HyBaseActivity {

    @BindView(R.id.signature_pad)
    SignPadView mSignPad;

    private String agreementId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_signature));

        // The id only names the output file; a missing extra makes the name signature_null.png.
        agreementId = getIntent().getStringExtra("Id");
    }

    @OnClick({R.id.signature_clear, R.id.signature_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.signature_clear:
                mSignPad.clear();
                break;
            case R.id.signature_confirm:
                if (mSignPad.isEmpty()) {
                    TipDialog.show(this, "请先签名", TipDialog.TYPE.WARNING);
                    return;
                }
                // FileOutputStream truncates an existing file, so signing the same agreement again
                // replaces the old image; try-with-resources closes the stream on both paths.
                try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "signature_" + agreementId + ".png"))) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    mSignPad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    CommonUtils.showToast(getApplicationContext(), e.getMessage());
                    // On a write failure the screen stays open with its strokes intact, so the
                    // user can try again.
                    return;
                }
                CommonUtils.showToast(getApplicationContext(), "签名成功");
                finish();
                break;
        }
    }

    /** A pad that draws the strokes of a finger. */
    public static class SignPadView extends View {
        /**
         * All strokes share this one path; each ACTION_DOWN starts a new contour with moveTo.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Turns false on the first move or lift, so even a tap without movement counts as signed.
         */
        private boolean empty = true;

        public SignPadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to
                // this view.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                // Other actions, such as cancel or pointer actions compared through getAction, are
                // not consumed and redraw nothing.
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // Each side is at least 1 because createBitmap rejects zero sizes, which a view that
            // was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // ARGB_8888 starts transparent, so white is painted first to give the PNG a solid
            // background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
