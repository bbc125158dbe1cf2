// Stand-in for HtmlText (me.wcy:htmltext), not served here: called when a link or an image of the rendered HTML is tapped.
package me.wcy.htmltext;

import android.content.Context;

import java.util.List;

public interface OnTagClickListener {

    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
