/*
 * Shows the welcome layout; its enter button opens HomeActivity and closes this screen.
 */
package com.midavia.ehospital.user.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;

/**
 * 欢迎页：首次使用时展示，点击进入首页
 */
public class WelcomePageActivity extends HyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.welcome_btn_enter)
    public void onEnterClicked() {
        CommonUtils.startActivity(getActivity(), HomeActivity.class);
        // Finishing takes the welcome page off the back stack, so Back from the home screen does
        // not return to it.
        finish();
    }
}
