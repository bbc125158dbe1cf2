package com.midavia.ehospital.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.user.R;

/**
 * Base of every screen. Requests made under {@link #getRequestTag()} are cancelled when the screen
 * is destroyed; layouts that include layout_title_bar get a title and a back arrow.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String tag = getClass().getSimpleName();
    private final Object requestTag = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void onDestroy() {
        ApiClient.getInstance().cancel(getRequestTag());
        super.onDestroy();
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.title_bar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The title bar's back arrow (android:onClick="onBack"). */
    public void onBack(View view) {
        onBackPressed();
    }
}
