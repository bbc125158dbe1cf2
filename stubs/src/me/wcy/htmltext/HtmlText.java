// Stand-in for HtmlText (me.wcy:htmltext), not served here: renders HTML into a TextView with links and images that report taps to the listener.
package me.wcy.htmltext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HtmlText {

    private final String source;
    private OnTagClickListener listener;

    private HtmlText(String source) {
        this.source = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source == null ? "" : source);
    }

    public HtmlText setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(TextView textView) {
        // No image getter is passed to Html.fromHtml, so images show as Android's placeholder
        // rather than being loaded through an image loader as in the library.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));

        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onLinkClick(widget.getContext(), url);
                }
            }, start, end, flags);
        }

        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        final List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            imageUrls.add(images[i].getSource());
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onImageClick(widget.getContext(), imageUrls, position);
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
