/*
 * Shows the account-cancellation notice and moves on to CancellationVerifyActivity.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

/**
 * The notice shown before an account is cancelled; its next step is the SMS check.
 */
public class CancellationHintActivity extends HyBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_hint);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_cancellation));
    }

    @OnClick(R.id.cancellation_hint_next)
    void onNextClicked() {
        CommonUtils.startActivity(this, CancellationVerifyActivity.class);
        // Finishing takes the notice off the back stack, so Back from the verification screen
        // skips it.
        finish();
    }
}
