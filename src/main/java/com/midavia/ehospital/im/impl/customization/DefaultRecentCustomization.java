package com.midavia.ehospital.im.impl.customization;

import com.midavia.ehospital.im.api.model.recent.RecentCustomization;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 按消息类型给出最近联系人的摘要。
 */
public class DefaultRecentCustomization extends RecentCustomization {

    @Override
    public String getDefaultDigest(RecentContact recent) {
        switch (recent.getMsgType()) {
            case text:
            case tip:
                return recent.getContent();
            case image:
                return "[图片]";
            case video:
                return "[视频]";
            case audio:
                return "[语音消息]";
            case location:
                return "[位置]";
            case file:
                return "[文件]";
            case robot:
                return "[机器人消息]";
            default:
                return "[自定义消息]";
        }
    }
}
