// Stand-in for youth Banner 1.4 (com.youth.banner:banner), not served here: an image loader whose pages are ImageViews; subclasses fill them.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
