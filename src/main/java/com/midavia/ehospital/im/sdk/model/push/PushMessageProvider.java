/*
 * Supplies, for an outgoing message, the push notification text and a map of extra push data.
 */
package com.midavia.ehospital.im.sdk.model.push;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 发出消息的自定义推送文案与推送附加数据。
 */
public interface PushMessageProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}
