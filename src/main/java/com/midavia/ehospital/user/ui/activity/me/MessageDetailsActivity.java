/*
 * Pairs a static launcher, which packs a message's title and content into extras, with an onCreate
 * that reads the same keys into two text views.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

/**
 * 消息详情: shows one message's title and content.
 */
public class MessageDetailsActivity extends HyBaseActivity {

    @BindView(R.id.message_details_title)
    TextView mTitle;
    @BindView(R.id.message_details_content)
    TextView mContent;

    public static void startActivity(Context context, String title, String content) {
        Bundle bundle = new Bundle();
        // The keys "title" and "content" must match the getStringExtra calls in onCreate.
        bundle.putString("title", title);
        bundle.putString("content", content);
        CommonUtils.startActivity(context, MessageDetailsActivity.class, bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_message_details));

        // A missing extra yields null, which TextView.setText shows as empty text.
        mTitle.setText(getIntent().getStringExtra("title"));
        mContent.setText(getIntent().getStringExtra("content"));
    }
}
