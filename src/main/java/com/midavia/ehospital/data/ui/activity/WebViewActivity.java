/*
 * start packs title and url into a Bundle that onCreate reads back from the intent extras, so the
 * keys "title" and "url" must match on both sides.
 */
package com.midavia.ehospital.data.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.view.WebViewLayout;
import com.midavia.ehospital.user.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/** Shows a web page under a title bar; back steps back through the page history first. */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.web_view_layout)
    WebViewLayout webViewLayout;

    /**
     * Static entry point, so callers need not know the extra keys.
     */
    public static void start(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        CommonUtils.startActivity(context, WebViewActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        setToolbarTitle(getIntent().getStringExtra("title"));
        WebView webView = webViewLayout.getWebView();
        // JavaScript and DOM storage are switched on, so pages that depend on scripts and local
        // storage can work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        WebView webView = webViewLayout.getWebView();
        // Each back press undoes one page load; the activity closes only once the page history is
        // empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
