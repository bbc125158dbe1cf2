/*
 * Renders a message as a single line of text in the row's TextView, and forwards a click on a
 * robot message to the container's proxy.
 */
package com.midavia.ehospital.im.business.session.viewholder;

import android.widget.TextView;

import com.midavia.ehospital.im.R;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * 文字消息；其他以一行文字展示的消息继承它并改写 getDisplayText。
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void bindContentView() {
        ((TextView) view).setText(getDisplayText());
    }

    protected String getDisplayText() {
        // Null content, such as a factory fallback for an unknown attachment, shows a fixed
        // unsupported-message label, while empty content stays empty.
        return message.getContent() == null ? "[暂不支持的消息]" : message.getContent();
    }

    @Override
    public void onItemClick() {
        if (message.getMsgType() == MsgTypeEnum.robot) {
            container.proxy.onRobotMessageClick(message);
        }
    }
}
