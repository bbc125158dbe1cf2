/*
 * Hosts a web page, whose URL comes from the intent, in a WebView and intercepts any navigation
 * whose URL contains "aiguide". Instead of loading that URL, the client pulls out the orgCode
 * query parameter and a page path. loadUniAppPage then asks the server for version info of the
 * "AIMedicalAssistant" function and, on success, opens the uni-app with a JSON parameter object.
 * Both the header back button and the system back key step back through the WebView history first,
 * and close the activity only when no history is left.
 */
package com.midavia.ehospital.user.ui.activity.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;

import org.json.JSONObject;

public class AiGuideWebViewActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.title)
    TextView mTitle;


    /**
     * A null or empty url gets a toast and no launch, so onCreate always receives a url extra from
     * this starter.
     */
    public static void start(Context from, String title, String url) {
        if (TextUtils.isEmpty(url)) {
            CommonUtils.showToast(from, "url is empty");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        CommonUtils.startActivity(from, AiGuideWebViewActivity.class, bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_guide_web_view);
        ButterKnife.bind(this);
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用js
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        String pageUrl = getIntent().getStringExtra("url");

        SystemClock.sleep(300);
        mTitle.setText("AI就医助手");
        mWebView.loadUrl(pageUrl);
        mWebView.setWebViewClient(new AiGuideWebViewClient());

    }

    /**
     * Header back handler; it follows the same history-first rule as onBackPressed.
     */
    @OnClick(R.id.back)
    void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    class AiGuideWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * Example: if the part after the first "//" is aiguide/page?orgCode=A1, orgCode is "A1"
         * and pagePath becomes "/page?orgCode=A1", with the query kept. Only the piece between the
         * first and second "//" is used, and every "aiguide" in it is removed. True is returned
         * for any matching URL, so the WebView never loads it, even when there is no "//" and
         * nothing is launched. Other URLs return false and load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("aiguide")) {
                Uri uri = Uri.parse(url);
                String orgCode = uri.getQueryParameter("orgCode");
                String[] arr = url.split("//");
                if (arr != null && arr.length > 1) {

                    String pagePath = arr[1].replace("aiguide", "");
                    //uniapp 跳转页面
                    loadUniAppPage("AIMedicalAssistant", orgCode, pagePath);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Logs each resource URL under the activity's log tag, then leaves loading to the
            // default handling.
            LogUtils.debug(AiGuideWebViewActivity.this.tag, "WebResourceRequest:::" + request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onBack(View view) {

    }

    /**
     * functionName selects which uni-app version info the server returns. The bridge receives
     * orgCode and pagePath exactly as parsed from the intercepted URL.
     */
    private void loadUniAppPage(String functionName, String orgCode, String pagePath) {
        TipDialog.showWait(getActivity(), "数据加载中...");
        ApiClient.getInstance().getUniAppInfo(functionName, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<UniAppVersionInfo>>() {

            @Override
            public void onSuccess(BaseResult<UniAppVersionInfo> result) {
                TipDialog.dismiss();
                // There are three outcomes. Code 200 with data opens the uni-app; code 200 with
                // null data shows "no data"; any other code shows the server's message.
                if (result.getCode() == 200) {
                    if (result.getData() != null) {
                        UniAppVersionInfo data = result.getData();

                        try {
                            // pageName comes from the server response, while orgCode and pagePath
                            // come from the URL. A null orgCode leaves its key out, because
                            // JSONObject.put with a null value removes the mapping.
                            JSONObject object = new JSONObject();
                            object.put("hospitalId", AppConfig.ORG_ID);
                            object.put("environment", "release");
                            object.put("token", UserLogin.get().getToken());
                            object.put("pageName", data.getFunctionName());
                            object.put("themeType", getString(R.string.uniapp_theme_type));
                            object.put("orgCode", orgCode);
                            object.put("pagePath", pagePath);
                            object.put("clientType", "ANDROID");
                            UniAppLauncher.getInstance().openUniApp(AiGuideWebViewActivity.this.getActivity(), data.getUniId(), object);
                        } catch (Exception ex) {
                            LogUtils.debug("UNIAPP", ex.getMessage());
                        }

                    } else {
                        CommonUtils.showToast(getApplicationContext(), "暂无数据！");
                    }
                } else {
                    CommonUtils.toastAndLog(tag, getApplicationContext(), result.getMsg());
                }
            }

            @Override
            public void onError(SystemException error) {
                TipDialog.dismiss();
                // Network or system failures show the exception message as a toast.
                CommonUtils.showToast(getApplicationContext(), error.getMessage());

            }
        });
    }

}
