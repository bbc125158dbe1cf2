/*
 * Receives each built forward message, or a failure reason, from MessageHelper.createMultiRetweet.
 */
package com.midavia.ehospital.im.kit.callback;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 合并转发消息的生成结果。
 */
public interface MultiRetweetCallback {
    void onSuccess(IMMessage message);

    void onFailed(String reason);
}
