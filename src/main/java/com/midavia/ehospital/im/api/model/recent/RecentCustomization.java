/*
 * Gives the recent-contacts digest, which by default is the contact's content text.
 */
package com.midavia.ehospital.im.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人列表的定制：消息摘要。
 */
public class RecentCustomization {

    public String getDefaultDigest(RecentContact recent) {
        return recent.getContent();
    }
}
