/*
 * Image loader for the home banner that loads each item's image URL with Glide and shows a
 * placeholder while it loads.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.midavia.ehospital.data.model.home.HomeBannerInfo;
import com.midavia.ehospital.user.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Draws a banner's picture.
 */
public class HomeBannerAdapter extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Each banner item must be a HomeBannerInfo, or the cast throws.
        Glide.with(context).load(((HomeBannerInfo) path).imageUrl)
                .placeholder(R.drawable.ic_image_placeholder).into(imageView);
    }
}
