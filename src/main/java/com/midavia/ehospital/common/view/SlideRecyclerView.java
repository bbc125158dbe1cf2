/*
 * Splits each gesture between the list and a row. On ACTION_DOWN, onInterceptTouchEvent decides
 * whether to close another open row, and on ACTION_MOVE whether a horizontal drag starts.
 * onTouchEvent then scrolls the row by the finger's movement, and a Scroller driven from
 * computeScroll settles it open or shut. touchRow, openRow, menuWidth and the flags are shared by
 * these methods for the length of one gesture.
 */
package com.midavia.ehospital.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows slide left to show a menu. A row's item view is a horizontal ViewGroup whose
 * last child is the menu, laid out past the right edge; one row is open at a time.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int touchSlop;
    private final Scroller scroller;
    /** The row under the finger. */
    private ViewGroup touchRow;
    /** The row left open (or being animated). */
    private ViewGroup openRow;
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean sliding;
    /** A tap that only closes the open row. */
    private boolean closing;

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                sliding = false;
                closing = false;
                View child = findChildViewUnder(x, y);
                // Only a ViewGroup with at least two children can slide; anything else leaves
                // touchRow null, and the list scrolls as usual.
                touchRow = child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1 ? (ViewGroup) child : null;
                // Touching anywhere except the open row closes it and consumes the whole gesture,
                // so the tap neither scrolls the list nor reaches the row.
                if (openRow != null && openRow != touchRow) {
                    closeMenu();
                    closing = true;
                    return true;
                }
                menuWidth = touchRow == null ? 0 : touchRow.getChildAt(touchRow.getChildCount() - 1).getWidth();
                // Stops any settle in progress so the finger takes over from where the row stands.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // Intercepts only a mostly horizontal drag past the slop on a row with a menu:
                // with a slop of 8 px, dx 10 and dy 3 start sliding, while dx 10 and dy 12 stay a
                // list scroll.
                if (touchRow != null && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    sliding = true;
                    // lastX restarts here, so the row moves from this point instead of jumping by
                    // the slop already travelled.
                    lastX = x;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (closing) {
            return true;
        }
        if (!sliding) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX and reveals the menu: with menuWidth 200,
                // scrollX 150, lastX 300 and x 240, target is 210 and is clamped to 200.
                int target = (int) (touchRow.getScrollX() + lastX - e.getX());
                touchRow.scrollTo(Math.max(0, Math.min(menuWidth, target)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // Marks the row as open before settle, because settle and computeScroll both work
                // on openRow.
                openRow = touchRow;
                // Snaps to whichever end is nearer: with menuWidth 200, a scrollX of 120 opens
                // fully and 90 closes.
                settle(touchRow.getScrollX() > menuWidth / 2 ? menuWidth : 0);
                break;
            default:
                break;
        }
        return true;
    }

    /** Slides the open row's menu back in. */
    public void closeMenu() {
        if (openRow != null) {
            settle(0);
        }
    }

    private void settle(int toX) {
        int fromX = openRow.getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(fromX, 0, toX - fromX, 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (openRow == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            openRow.scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (openRow.getScrollX() == 0) {
            openRow = null;
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        // A recycled row must not come back open.
        child.scrollTo(0, 0);
        // Dropping the reference stops computeScroll from moving a view that may be bound to
        // another item.
        if (child == openRow) {
            scroller.abortAnimation();
            openRow = null;
        }
    }
}
