/*
 * Shows a forwarded chat record as text: a header with the count, then one digest per line.
 */
package com.midavia.ehospital.implus.core.viewholder;

import android.text.TextUtils;

import com.midavia.ehospital.implus.core.extension.MultiRetweetAttachment;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 合并转发的聊天记录。
 */
public class MsgViewHolderMultiRetweet extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
        // Example: count 5 with the digests a：hi and b：ok gives three lines of text.
        return "[聊天记录] 共" + attachment.getCount() + "条\n" + TextUtils.join("\n", attachment.getDigests());
    }
}
