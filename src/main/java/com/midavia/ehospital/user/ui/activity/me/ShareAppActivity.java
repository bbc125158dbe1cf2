/*
 * Fetches the share QR code image URL from the server and loads it into the image view with Glide,
 * and fills the hospital name from string resources. The request is sent before the name is set,
 * but its reply arrives later, so the two do not depend on each other's order.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.me.QrCodeResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

/**
 * 分享
 */
public class ShareAppActivity extends HyBaseActivity {

    @BindView(R.id.qrCode)
    ImageView qrCode;

    @BindView(R.id.hospitalName)
    TextView hospitalName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_share));
        loadQrCode();
        hospitalName.setText(getResources().getString(R.string.login_hospital_name));
    }

    public void loadQrCode() {
        ApiClient.getInstance().getShareQrCode(getRequestTag(), new ApiCallbacks.ResultCallback<QrCodeResponse>() {
            @Override
            public void onSuccess(QrCodeResponse response) {
                // This response type carries its code as a string, compared with "200". Its data
                // field is used directly as the image URL.
                if ("200".equals(response.getCode())) {
                    String url = response.getData();
                    Glide.with(getActivity()).load(url).into(qrCode);
                } else {
                    // A non-200 reply shows the server's message, and the image view stays empty.
                    CommonUtils.showToast(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onError(SystemException ex) {
                CommonUtils.showToast(getApplicationContext(), ex.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
