/*
 * Tip messages reuse the text holder's binding but inflate their own layout and report themselves
 * as middle items.
 */
package com.midavia.ehospital.implus.core.viewholder;

import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 提示消息：居中的灰色小字。
 */
public class MsgViewHolderTip extends MsgViewHolderText {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    public boolean isMiddleItem() {
        return true;
    }
}
