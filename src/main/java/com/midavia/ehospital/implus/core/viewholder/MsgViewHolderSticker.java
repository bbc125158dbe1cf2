/*
 * Shows a sticker message as a label plus the sticker name, not the image; the cast expects a
 * StickerAttachment.
 */
package com.midavia.ehospital.implus.core.viewholder;

import com.midavia.ehospital.implus.core.extension.StickerAttachment;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 贴图消息。
 */
public class MsgViewHolderSticker extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        StickerAttachment attachment = (StickerAttachment) message.getAttachment();
        return "[贴图] " + attachment.getChartlet();
    }
}
