/*
 * Chooses the holder class that renders a message. Text and robot messages use the text holder,
 * images use the picture holder, and tips use the registered tip holder. Every other type looks up
 * its attachment's class in a static registry filled by register. The registry and tip holder are
 * static state shared by all callers.
 */
package com.midavia.ehospital.im.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息类型（附件类）到内容视图的登记表。
 */
public final class MsgViewHolderFactory {

    /**
     * Keyed by exact attachment class; a later register call for the same class replaces the
     * earlier holder.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> VIEW_HOLDERS = new HashMap<>();
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    private MsgViewHolderFactory() {
    }

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        VIEW_HOLDERS.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        switch (message.getMsgType()) {
            case text:
            case robot:
                return MsgViewHolderText.class;
            case image:
                return MsgViewHolderPicture.class;
            case tip:
                // Falls back to the text holder when registerTipMsgViewHolder was never called.
                return tipMsgViewHolder != null ? tipMsgViewHolder : MsgViewHolderText.class;
            default:
                // 子类附件未单独登记时用父类的视图
                MsgAttachment attachment = message.getAttachment();
                // Walks from the attachment's class up through its superclasses, so an
                // unregistered subclass uses its nearest registered ancestor; e.g. with only A
                // registered and B extends A, a B attachment gets A's holder. A null attachment
                // skips the loop.
                for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
                    Class<? extends MsgViewHolderBase> viewHolder = VIEW_HOLDERS.get(c);
                    if (viewHolder != null) {
                        return viewHolder;
                    }
                }
                // Messages with no attachment or no registered class in the chain render as text.
                return MsgViewHolderText.class;
        }
    }
}
