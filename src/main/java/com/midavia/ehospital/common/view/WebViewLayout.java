package com.midavia.ehospital.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Map;

/** A web page filling this layout; links open inside it. */
public class WebViewLayout extends FrameLayout {

    private final WebView webView;

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    /** Loads the page, sending the extras as HTTP request headers. */
    public void loadUrl(String url, Map<String, String> extra) {
        webView.loadUrl(url, extra);
    }
}
