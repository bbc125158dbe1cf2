/*
 * Builds a white vertical LinearLayout with one centred TextView row per item, in list order, and
 * wraps it in a focusable PopupWindow sized to its content. Clicking a row dismisses the window
 * before calling the listener with that row's item; show places the window below the given anchor.
 */
package com.midavia.ehospital.common.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midavia.ehospital.common.utils.ScreenUtils;

import java.util.List;

/** A drop-down list of items under an anchor view; picking one closes it and reports the item. */
public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(PopupMenuItem item);
    }

    private final PopupWindow window;

    public PopupMenu(Context context, List<PopupMenuItem> items, final OnItemSelectedListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Padding is given in dp and converted to pixels, so 24 dp at density 2.0 becomes 48 px.
        int padH = ScreenUtils.dp2px(context, 24);
        int padV = ScreenUtils.dp2px(context, 10);
        for (final PopupMenuItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(15);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padH, padV, padH, padV);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // window is read only when a row is clicked, which is after the constructor
                    // has assigned it.
                    window.dismiss();
                    listener.onItemSelected(item);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The final true makes the window focusable, so it takes touch and key input while shown.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
