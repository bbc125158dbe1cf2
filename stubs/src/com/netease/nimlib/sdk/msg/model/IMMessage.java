// Stand-in for the NetEase IM SDK (NIM): a chat message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Declares only part of the SDK's IMMessage; methods such as getFromNick and getLocalExtension are
 * not in this stub.
 */
public interface IMMessage extends Serializable {
    String getUuid();

    boolean isTheSame(IMMessage message);

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    long getTime();

    String getContent();

    void setContent(String content);

    MsgAttachment getAttachment();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);

    boolean isClientAntiSpam();

    void setClientAntiSpam(boolean clientAntiSpam);

    MemberPushOption getMemberPushOption();

    void setMemberPushOption(MemberPushOption option);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);

    String getEnv();

    void setEnv(String env);

    String getPushContent();

    void setPushContent(String pushContent);

    Map<String, Object> getPushPayload();

    void setPushPayload(Map<String, Object> pushPayload);

    /** The peer has read this outgoing message (P2P read receipt). */
    boolean isRemoteRead();
}
