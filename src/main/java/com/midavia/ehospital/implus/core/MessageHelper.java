/*
 * Turns selected messages into what a forward sends. For a one-by-one forward, each selected
 * message goes to the callback unchanged, once per message. For a merge forward, a single custom
 * message with a MultiRetweetAttachment is built instead, and a null or empty selection reports
 * failure.
 */
package com.midavia.ehospital.implus.core;

import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.im.kit.callback.MultiRetweetCallback;
import com.midavia.ehospital.implus.core.extension.MultiRetweetAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发用消息的生成。
 */
public final class MessageHelper {
    /**
     * Caps the digest lines stored in the attachment, not the message count.
     */
    private static final int DIGEST_LINES = 3;

    private MessageHelper() {
    }

    /** 合并转发生成一条聊天记录消息；逐条转发则把选中的消息逐条交回 */
    public static void createMultiRetweet(List<IMMessage> selectedMsgs, boolean isMergeForward,
                                          MultiRetweetCallback callback) {
        if (selectedMsgs == null || selectedMsgs.isEmpty()) {
            callback.onFailed("未选择消息");
            return;
        }
        if (!isMergeForward) {
            for (IMMessage message : selectedMsgs) {
                callback.onSuccess(message);
            }
            return;
        }
        IMMessage first = selectedMsgs.get(0);
        List<String> digests = new ArrayList<>();
        // Example: five selected messages give count 5 and three digest lines, each made of the
        // sender account, a full-width colon, then ChatLauncher's digest.
        for (int i = 0; i < selectedMsgs.size() && i < DIGEST_LINES; i++) {
            IMMessage m = selectedMsgs.get(i);
            digests.add(m.getFromAccount() + "：" + ChatLauncher.getMessageDigest(m));
        }
        MultiRetweetAttachment attachment = new MultiRetweetAttachment(selectedMsgs.size(), digests);
        // The new message targets the first selected message's session.
        callback.onSuccess(MessageBuilder.createCustomMessage(first.getSessionId(), first.getSessionType(),
                "[聊天记录]", attachment));
    }
}
