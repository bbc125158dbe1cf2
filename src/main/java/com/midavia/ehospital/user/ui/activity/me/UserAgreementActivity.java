/*
 * Shows an agreement as HTML-rendered text in a single TextView, in one of two modes chosen by the
 * launching intent. One starter passes the title and HTML body directly. The other passes a url
 * and a boolean; when that boolean is true, onCreate fetches the title and body through ApiClient
 * and fills the view from the callback. Both paths clear the text instead of rendering when the
 * body is null or empty.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

/**
 * 用户协议（隐私协议）
 */
public class UserAgreementActivity extends HyBaseActivity {

    /**
     * Bound in onCreate by ButterKnife and filled in both modes.
     */
    @BindView(R.id.agreement_privacy)
    TextView mAgreementPrivacy;

    /**
     * Direct mode: no "type" extra is set, so onCreate reads false and shows the given title and
     * content.
     */
    public static void startActivity(Context from, String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        CommonUtils.startActivity(from, UserAgreementActivity.class, bundle);
    }

    /**
     * The remote load runs only when remote is true; with remote false, onCreate takes the direct
     * branch, where the title and content extras are absent.
     */
    public static void startActivity(Context from, String url,boolean remote) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("type", remote);
        CommonUtils.startActivity(from, UserAgreementActivity.class, bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Binding must come before any use of mAgreementPrivacy below.
        ButterKnife.bind(this);

        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");

        // A missing "type" extra defaults to false.
        if (getIntent().getBooleanExtra("type", false)) {
            loadAgreement(url);
        }else {
            setToolbarTitle(title);

            // TextUtils.isEmpty is true for both null and "", so Html.fromHtml only sees real
            // content.
            if (!TextUtils.isEmpty(content)) {
                mAgreementPrivacy.setText(Html.fromHtml(content));
            } else {
                mAgreementPrivacy.setText("");
            }
        }


    }

    /**
     * The request is tied to this activity's lifecycle through its request tag. The screen changes
     * only on result code 200; any other code leaves the title and text as they were.
     */
    private void loadAgreement(String url) {
        ApiClient.getInstance().getAgreement(url, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<AgreementServiceResponse>>() {
            @Override
            public void onSuccess(BaseResult<AgreementServiceResponse> result) {
                if (result.getCode() == 200) {
                    String serviceAgreement = result.getData().getServiceAgreement();
                    // The title and body both come from the same response data object.
                    UserAgreementActivity.this.setToolbarTitle(result.getData().getServiceName());

                    if (!TextUtils.isEmpty(serviceAgreement)) {
                        mAgreementPrivacy.setText(Html.fromHtml(serviceAgreement));
                    } else {
                        mAgreementPrivacy.setText("");
                    }
                }
            }

            @Override
            public void onError(SystemException error) {
                // Errors get only the default ResultCallback handling, and the view keeps its
                // current contents.
                super.onError(error);
            }
        });
    }

}
