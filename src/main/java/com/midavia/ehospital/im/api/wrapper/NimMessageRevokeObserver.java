/*
 * Handles the SDK's revoke notifications by writing a local tip message into the revoked message's
 * session. MessageListPanel reuses saveTip with its own text after a revoke it started itself.
 */
package com.midavia.ehospital.im.api.wrapper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

/**
 * 消息被撤回后，在原会话中它的位置上留下一条本地提示。
 */
public class NimMessageRevokeObserver implements Observer<RevokeMsgNotification> {

    @Override
    public void onEvent(RevokeMsgNotification notification) {
        IMMessage revoked = notification.getMessage();
        // A notification without a message leaves no tip.
        if (revoked == null) {
            return;
        }
        saveTip(revoked, "对方撤回了一条消息");
    }

    /** 提示停在被撤回消息的位置 */
    public static void saveTip(IMMessage revoked, String text) {
        IMMessage tip = MessageBuilder.createTipMessage(revoked.getSessionId(), revoked.getSessionType());
        tip.setContent(text);
        // The tip is stored as already successful, so it is not shown as sending or failed.
        tip.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, true, revoked.getTime());
    }
}
