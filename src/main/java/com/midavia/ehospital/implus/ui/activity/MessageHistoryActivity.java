/*
 * Screen that lists one session's messages pulled from the server. start packs the session id, the
 * session type and the persistClear flag into the intent, and onCreate reads them back. It then
 * asks MsgService for up to 100 messages starting from the newest, and showMessages turns the
 * result into one text row per message. A failure shows a toast with the error code.
 */
package com.midavia.ehospital.implus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 云端消息记录。
 */
public class MessageHistoryActivity extends HyBaseActivity {
    /**
     * Upper bound on one pull; older messages beyond it are not fetched.
     */
    private static final int LOAD_COUNT = 100;

    @BindView(R.id.message_history_list)
    ListView historyList;
    @BindView(R.id.message_history_empty)
    TextView emptyView;

    /** persistClear：不显示本地“清空（记录）”之前的消息 */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType, boolean persistClear) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("account", sessionId);
        intent.putExtra("type", sessionType);
        intent.putExtra("persistClear", persistClear);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_history_activity);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.message_history_title));

        String sessionId = getIntent().getStringExtra("account");
        SessionTypeEnum sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("type");
        boolean persistClear = getIntent().getBooleanExtra("persistClear", false);
        // Set before the pull, so an empty result shows emptyView instead of a blank list.
        historyList.setEmptyView(emptyView);
        // An anchor time of Long.MAX_VALUE makes the pull start from the newest message.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, Long.MAX_VALUE);
        // The false argument means pulled messages are not saved to the local database.
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, LOAD_COUNT, false, persistClear)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        showMessages(messages);
                    }

                    @Override
                    public void onFailed(int code) {
                        CommonUtils.showToast(getActivity(), "消息记录加载失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Exceptions reuse the failure toast with code -1.
                        onFailed(-1);
                    }
                });
    }

    private void showMessages(List<IMMessage> messages) {
        // The pattern gives month-day and 24-hour time, with no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        List<String> lines = new ArrayList<>();
        for (IMMessage m : messages) {
            // Each row is the time, two spaces, the sender account, a full-width colon and the
            // digest.
            lines.add(format.format(new Date(m.getTime())) + "  " + m.getFromAccount() + "：" + ChatLauncher.getMessageDigest(m));
        }
        // A new adapter is built for each result; rows follow the order of the returned list.
        historyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
