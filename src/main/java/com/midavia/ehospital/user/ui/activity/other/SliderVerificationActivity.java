/*
 * Shows a captcha page in a transparent WebView and returns its outcome to the calling activity.
 * The "Tag" extra picks which of two captcha URLs loads. The page reports back by calling
 * checkcallBack on the "AndroidInterface" bridge with a JSON string, which Gson parses into
 * CodeJSResponse. A ret of 0 returns that object with RESULT_OK. Any other ret, or a load error
 * reported to onReceivedError, closes the screen without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.midavia.ehospital.user.ui.activity.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.common.view.MyWebView;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.user.R;

public class SliderVerificationActivity extends AppCompatActivity {

    @BindView(R.id.web_view)
    MyWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_verification);
        ButterKnife.bind(this);

        WebSettings settings = webView.getSettings();

        // Color 0 is fully transparent, and alpha 0 clears the background drawable too, so the
        // calling screen stays visible around the captcha.
        webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        webView.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255

        // 隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //去掉滚动条后面的空白区域
        webView.setScrollContainer(false);

        // 支持JS
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // 是否可以自动打开windows
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 实现js调用方法
        webView.addJavascriptInterface(new CaptchaJsInterface(), "AndroidInterface");
        // The client is set before the first load so its error callbacks also cover that load.
        webView.setWebViewClient(captchaWebClient);

        loadCaptchaUrl();
    }

    /**
     * Field initializers run before onCreate, so this client already exists when onCreate attaches
     * it.
     */
    WebViewClient captchaWebClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The close is posted to the UI thread. There is no main-frame check, so any error
            // this overload reports hides the page and finishes the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.clearAnimation();
                    webView.setVisibility(View.GONE);
                    finish();
                    ToastUtils.showShort("网络连接失败，请检查网络重试！");
                }
            });
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // A failed favicon subresource is ignored so that it does not hide an otherwise
            // working captcha.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                return;
            }
            super.onReceivedHttpError(view, request, errorResponse);
            // Other HTTP errors show the status code (for a 404, "网页加载失败：404") and hide the
            // WebView. Unlike onReceivedError, they leave the activity open.
            int statusCode = errorResponse.getStatusCode();
            CommonUtils.showToast(getApplication(), "网页加载失败：" + statusCode);
            webView.clearAnimation();
            webView.setVisibility(View.GONE);
        }
    };


    /**
     * "ShortMsg" and "Login" each map to a captcha URL that differs only in its captcha app id.
     * Any other tag, or none, leaves the string empty, so nothing loads and the screen stays
     * blank.
     */
    private void loadCaptchaUrl() {

        String tag = getIntent().getStringExtra("Tag");
        String verificationCodeUrl = "";
        if ("ShortMsg".equals(tag)) {
            verificationCodeUrl = AppConfig.getBaseUrl() + "ebasic/api/tencent/user/tencentcaptcha/captcha?captchaAppId=SHORT_MSG_CAPTCHA_APP_ID&type=android";
        } else if ("Login".equals(tag)) {
            verificationCodeUrl = AppConfig.getBaseUrl() + "ebasic/api/tencent/user/tencentcaptcha/captcha?captchaAppId=LOGIN_CAPTCHA_APP_ID&type=android";
        }
        if (TextUtils.isEmpty(verificationCodeUrl)) return;
        webView.loadUrl(verificationCodeUrl);
    }

    public class CaptchaJsInterface {

        @JavascriptInterface
        public void checkcallBack(String json) {
            Gson gson = new Gson();
            CodeJSResponse codeJSResponse = gson.fromJson(json, CodeJSResponse.class);
            LogUtils.debug("验证通过返回", codeJSResponse.toString());
            // A nonzero ret finishes without setResult, so the caller sees a cancel and no data.
            if (codeJSResponse.getRet() != 0) {
                finish();
                return;
            }

            // The launching intent is reused as the result, so the caller gets its own extras back
            // plus "CodeJSResponse".
            Intent intent = getIntent();
            intent.putExtra("CodeJSResponse", codeJSResponse);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
