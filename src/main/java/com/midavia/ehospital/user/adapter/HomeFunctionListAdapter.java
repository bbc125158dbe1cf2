/*
 * Adapter for home function tiles in one of two layouts; every item is filled through
 * bindFunction, which the group grid reuses.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.user.R;

/**
 * Function tiles: style 0 the large top tiles, style 1 the small grid.
 */
public class HomeFunctionListAdapter extends BaseListAdapter<HomeFunctionInfo> {

    public HomeFunctionListAdapter(Context context, int style) {
        // Any style other than 0, not only 1, gets the small grid layout.
        super(context, style == 0 ? R.layout.item_home_top_function : R.layout.item_home_function);
    }

    @Override
    protected void bind(Holder holder, HomeFunctionInfo item) {
        bindFunction(holder, item.getFuncName(), item.getImageUrl());
    }

    /** Fills a function tile or row: item_function_name and item_function_icon. */
    static void bindFunction(Holder holder, String name, String imageUrl) {
        ((TextView) holder.get(R.id.item_function_name)).setText(name);
        // Takes the context from the row view, so the static helper needs no adapter instance; the
        // placeholder shows until the image loads.
        Glide.with(holder.itemView.getContext()).load(imageUrl).placeholder(R.drawable.ic_function_placeholder)
                .into((ImageView) holder.get(R.id.item_function_icon));
    }
}
