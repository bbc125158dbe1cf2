/*
 * Shows every snap-chat message as a fixed text label, never the image itself.
 */
package com.midavia.ehospital.implus.core.viewholder;


import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 阅后即焚消息：列表中不显示图片。
 */
public class MsgViewHolderSnapChat extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        return "[阅后即焚]";
    }
}
