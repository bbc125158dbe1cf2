/*
 * Loads a bundled HTML page for signing an agreement into a WebViewLayout with JavaScript enabled,
 * and exposes a bridge named "android" to that page. The agreement id read from the intent is kept
 * in a field. When the page calls goToSign, the bridge forwards that id to SignatureActivity and
 * closes this screen.
 */
package com.midavia.ehospital.user.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.ehospital.common.view.WebViewLayout;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AgreementActivity extends HyBaseActivity {
    @BindView(R.id.web_sign_agreement)
    WebViewLayout webSignAgreement;
    /**
     * Set from the "Id" extra in onCreate and passed on unchanged; if the caller sent none, it
     * stays null.
     */
    private String agreementId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_agreement);
        ButterKnife.bind(this);

        setToolbarTitle("");

        agreementId = getIntent().getStringExtra("Id");


        webSignAgreement.getWebView().getSettings().setJavaScriptEnabled(true);
        //添加JS监听 这样html就能调用客户端
        webSignAgreement.getWebView().addJavascriptInterface(new SignJsInterface(),"android");
        // Extra values handed to loadUrl along with the page. The token entry is added only when
        // the current login holds a non-empty token.
        Map<String,String> headers=new HashMap<>();
        headers.put("clientType","ANDROID");
        headers.put("userType","USER_DOCTOR");
        headers.put("hospitalId",AppConfig.ORG_ID);
        if (!TextUtils.isEmpty(UserLogin.get().getToken())) {
            headers.put("jtoken",UserLogin.get().getToken());
        }

        String contractSign="file:android_asset/contract_sign_protocol.html";
        webSignAgreement.loadUrl(contractSign,headers);

    }

    /**
     * Page script reaches these methods through the "android" name; only methods annotated with
     * JavascriptInterface are callable.
     */
    class SignJsInterface {
        /**
         * 用户签名页面事件
         */
        @JavascriptInterface
        public void goToSign() {
            // Finishing after the start removes this page from the back stack, so leaving the
            // signature screen does not return here.
            Intent intent = new Intent(getActivity(), SignatureActivity.class);
            intent.putExtra("Id", agreementId);
            startActivity(intent);
            getActivity().finish();
        }
    }


}
