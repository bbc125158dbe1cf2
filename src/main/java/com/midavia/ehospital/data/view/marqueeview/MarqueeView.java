/*
 * A ViewFlipper that turns a list into single-line TextViews and cycles through them every three
 * seconds with the given animations. Taps are forwarded to an optional listener along with the
 * row's list position.
 */
package com.midavia.ehospital.data.view.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.AnimRes;

import java.util.List;

/** Flips through one line of text per item (the item's toString()); tapping a line reports it. */
public class MarqueeView extends ViewFlipper {

    public interface OnMarqueeItemClickListener {
        void onMarqueeItemClick(int position, TextView textView);
    }

    private OnMarqueeItemClickListener onItemClickListener;

    /**
     * Only the XML-inflation constructor exists, and it sets the flip interval to 3000 ms.
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void startWithList(List<?> items, @AnimRes int inAnim, @AnimRes int outAnim) {
        // Stopping and clearing first lets the same view be restarted with a new list without
        // leftover rows.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final TextView line = new TextView(getContext());
            // A null item shows as "null".
            line.setText(String.valueOf(items.get(i)));
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setTextColor(Color.parseColor("#333333"));
            // The size is in sp, which is the unit TextView.setTextSize(float) uses.
            line.setTextSize(14);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setting it after startWithList still
                    // works.
                    if (onItemClickListener != null) {
                        onItemClickListener.onMarqueeItemClick(position, line);
                    }
                }
            });
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setInAnimation(getContext(), inAnim);
        setOutAnimation(getContext(), outAnim);
        // With one item the line just stays put, and an empty list shows nothing.
        if (items.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnMarqueeItemClickListener listener) {
        onItemClickListener = listener;
    }
}
