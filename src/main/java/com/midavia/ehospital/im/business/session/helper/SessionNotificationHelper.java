/*
 * Turns a team notification attachment into one line of text. Five notification types get a
 * sentence led by the sender account. Any other type, or a missing attachment or type, gets the
 * generic "[群通知]" label.
 */
package com.midavia.ehospital.im.business.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

/**
 * 群通知消息的文字。
 */
public final class SessionNotificationHelper {
    private SessionNotificationHelper() {
    }

    public static String getNotificationText(String sessionId, String fromAccount, NotificationAttachment attachment) {
        if (attachment == null || attachment.getType() == null) {
            return "[群通知]";
        }
        switch (attachment.getType()) {
            case InviteMember:
                // For example, sender "a1" inviting members gives "a1 邀请了新成员".
                return fromAccount + " 邀请了新成员";
            case KickMember:
                return fromAccount + " 移出了群成员";
            case LeaveTeam:
                return fromAccount + " 退出了群";
            case UpdateTeam:
                return fromAccount + " 更新了群资料";
            case DismissTeam:
                return fromAccount + " 解散了群";
            default:
                return "[群通知]";
        }
    }
}
