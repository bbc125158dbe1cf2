// Stand-in for Skeleton's shimmer (io.supercharge:shimmerlayout, used by com.ethanhua:skeleton), not served here: a light band moving across its child's shapes.
package com.ethanhua.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.SystemClock;
import android.widget.FrameLayout;

class ShimmerFrame extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int duration;
    private final int angle;

    ShimmerFrame(Context context, int color, int duration, int angle) {
        super(context);
        this.color = color;
        this.duration = Math.max(1, duration);
        this.angle = angle;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    // The band's place follows the clock; each drawn frame asks for the next while on screen.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        float progress = (SystemClock.uptimeMillis() % duration) / (float) duration;
        float band = w / 3f;
        float x = -band + progress * (w + 2 * band);
        int clear = color & 0x00FFFFFF;
        paint.setShader(new LinearGradient(x - band / 2, 0, x + band / 2, 0,
                new int[]{clear, color, clear}, null, Shader.TileMode.CLAMP));
        // The angle is used as given, with no range check, whereas ShimmerLayout throws
        // IllegalArgumentException for angles outside -45 to 45 degrees.
        canvas.rotate(angle, w / 2f, h / 2f);
        canvas.drawRect(-w, -h, 2 * w, 2 * h, paint);
        canvas.restoreToCount(layer);
        if (isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
