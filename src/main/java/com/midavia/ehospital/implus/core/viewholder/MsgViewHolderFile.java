/*
 * Shows a file message as one text line: a label, the display name and a short human-readable
 * size.
 */
package com.midavia.ehospital.implus.core.viewholder;

import android.text.format.Formatter;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 文件消息：文件名与大小。
 */
public class MsgViewHolderFile extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        // The cast expects this holder to be used only for FileAttachment messages.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        return "[文件] " + attachment.getDisplayName() + " (" + Formatter.formatShortFileSize(context, attachment.getSize()) + ")";
    }
}
