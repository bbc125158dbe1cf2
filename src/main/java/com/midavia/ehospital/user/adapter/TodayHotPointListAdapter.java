/*
 * Binds health-article rows: the title, a kind label derived from the data type, and a cover image
 * loaded by Glide.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;
import com.midavia.ehospital.user.R;

/**
 * Article rows: cover, title and kind.
 */
public class TodayHotPointListAdapter extends BaseListAdapter<YiPusListInfo.ResultsBean> {

    public TodayHotPointListAdapter(Context context) {
        super(context, R.layout.item_hot_point);
    }

    @Override
    protected void bind(Holder holder, YiPusListInfo.ResultsBean item) {
        ((TextView) holder.get(R.id.item_hot_point_title)).setText(item.getTitle());
        // "video" gives 视频 and "link" gives 链接; any other type, null included since equals is
        // called on the literal, falls back to 图文.
        String kind = "video".equals(item.getDataType()) ? "视频" : "link".equals(item.getDataType()) ? "链接" : "图文";
        ((TextView) holder.get(R.id.item_hot_point_type)).setText(kind);
        Glide.with(context).load(item.getCoverUrl()).placeholder(R.drawable.ic_image_placeholder)
                .into((ImageView) holder.get(R.id.item_hot_point_cover));
    }
}
