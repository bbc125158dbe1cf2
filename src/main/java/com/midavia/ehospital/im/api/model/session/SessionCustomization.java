/*
 * Bundles per-session settings that ChatActivity reads from its intent extras, which is why this
 * class and its nested button types are Serializable. Its methods are overridable defaults: no
 * sticker attachment, the message content as the digest, every message allowed, and an empty
 * result hook that ChatActivity calls for each activity result.
 */
package com.midavia.ehospital.im.api.model.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.midavia.ehospital.im.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会话窗口的定制：背景、更多面板的操作、标题栏按钮、底部按钮与发送规则。
 */
public class SessionCustomization implements Serializable {

    public String backgroundUri;
    public int backgroundColor;
    public boolean withSticker;
    /**
     * InputPanel.reload copies this list into the "more" panel, and each BaseAction keeps its
     * container transient.
     */
    public ArrayList<BaseAction> actions;
    /** 标题栏右侧按钮 */
    public ArrayList<OptionsButton> buttons;
    public ArrayList<OutMenuButton> menuButtons;
    /** 输入区被关闭时显示的底部按钮 */
    public ArrayList<OptionsButton> bottomActionButton;

    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    public String getMessageDigest(IMMessage message) {
        return message.getContent();
    }

    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static abstract class OptionsButton implements Serializable {
        public int iconId;
        public SessionViewType viewType;
        public String text;
        /** 图标在文字的哪一侧："left" 或 "right" */
        public String iconLocation;

        /**
         * ChatActivity calls this with the session account as sessionId.
         */
        public abstract void onClick(Context context, View view, String sessionId);
    }

    public static class OutMenuButton implements Serializable {
    }
}
