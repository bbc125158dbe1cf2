// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper-AndroidX), not served here: the RTextView helper; background colour, border and corners go through a GradientDrawable.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class RTextViewHelper {

    private final TextView view;
    private GradientDrawable background;

    public RTextViewHelper(TextView view) {
        this.view = view;
    }

    public RTextViewHelper setBackgroundColorNormal(int color) {
        background().setColor(color);
        return this;
    }

    /** Layouts set no border width here, so a border colour comes with a 1dp border. */
    public RTextViewHelper setBorderColorNormal(int color) {
        background().setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), color);
        return this;
    }

    public RTextViewHelper setCornerRadius(float radius) {
        background().setCornerRadius(radius);
        return this;
    }

    public RTextViewHelper setTextColorNormal(int color) {
        view.setTextColor(color);
        return this;
    }

    // Starts from the view's own shape or colour, so what the layout drew stays.
    private GradientDrawable background() {
        if (background == null) {
            Drawable current = view.getBackground();
            if (current instanceof GradientDrawable) {
                background = (GradientDrawable) current.mutate();
            } else {
                background = new GradientDrawable();
                if (current instanceof ColorDrawable) {
                    background.setColor(((ColorDrawable) current).getColor());
                }
            }
            view.setBackground(background);
        }
        return background;
    }
}
