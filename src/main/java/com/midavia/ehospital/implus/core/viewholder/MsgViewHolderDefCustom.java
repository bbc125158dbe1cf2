/*
 * Text holder that shows the same fixed placeholder label for every custom message it gets.
 */
package com.midavia.ehospital.implus.core.viewholder;


import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 其他自定义消息。
 */
public class MsgViewHolderDefCustom extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        return "[自定义消息]";
    }
}
