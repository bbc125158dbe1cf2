/*
 * Shows a whiteboard record as a label followed by the attachment's content; the cast expects an
 * RTSAttachment.
 */
package com.midavia.ehospital.implus.core.viewholder;

import com.midavia.ehospital.implus.core.extension.RTSAttachment;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 白板会话记录。
 */
public class MsgViewHolderRTS extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        RTSAttachment attachment = (RTSAttachment) message.getAttachment();
        return "[白板] " + attachment.getContent();
    }
}
