/*
 * Drop-down menu built on PopupWindow that lists items in a white ListView, each row showing the
 * item's toString text. Tapping a row closes the popup and then passes that item to the listener.
 * The adapter holds the caller's list, so after changing that list the caller calls notifyData to
 * refresh the rows.
 */
package com.midavia.ehospital.im.common.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.midavia.ehospital.im.common.util.sys.DensityUtils;

import java.util.List;

/**
 * 标题栏下拉菜单。
 */
public class ChatPopupMenu extends PopupWindow {

    public interface PopupMenuListener {
        void onMoreMenuClick(MoreMenuItem item);
    }

    private final ArrayAdapter<MoreMenuItem> adapter;

    public ChatPopupMenu(Context context, List<MoreMenuItem> items, PopupMenuListener listener) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        // dismiss runs before the callback, so anything the listener opens appears after this
        // popup has closed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onMoreMenuClick(adapter.getItem(position));
        });
        setContentView(listView);
        // Fixed width of 200dp converted to pixels; the height follows the list's content.
        setWidth(DensityUtils.dpToPx(200));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a non-null transparent background lets a tap outside or the back key
        // dismiss the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void notifyData() {
        adapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
