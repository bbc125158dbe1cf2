/*
 * MessageListPanel looks this up from ChatLauncher when an avatar is tapped or long-pressed, or
 * when a read mark is tapped.
 */
package com.midavia.ehospital.im.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话窗口中头像与已读标记的点击事件。
 */
public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);

    void onAckMsgClicked(Context context, IMMessage message);
}
