/*
 * Screen that shows one sent message's digest and whether the other side has read it. start puts
 * the message into the intent as a Serializable extra, and onCreate reads it back under the same
 * key.
 */
package com.midavia.ehospital.implus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 一条已发消息的已读情况。
 */
public class AckMsgInfoActivity extends HyBaseActivity {

    @BindView(R.id.ack_msg_content)
    TextView contentView;
    @BindView(R.id.ack_msg_state)
    TextView stateView;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, AckMsgInfoActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_ack_msg_info_activity);
        // Bound after setContentView, so the annotated views already exist.
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.ack_msg_info_title));

        IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");
        contentView.setText(ChatLauncher.getMessageDigest(message));
        // Reflects the read flag the message carried when start was called; this screen does not
        // refresh it.
        stateView.setText(message.isRemoteRead() ? "对方已读" : "对方未读");
    }
}
