/*
 * Base for the actions in the "more" panel. InputPanel gives each action the shared Container and
 * its list index, and that index is packed into request codes so results find their way back.
 * sendImage hands an image message to the session host.
 */
package com.midavia.ehospital.im.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.midavia.ehospital.im.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;
import java.io.Serializable;

/**
 * 输入区“更多”面板中的一个操作。
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    /**
     * This field is transient, so it is not serialized with the customization. getActivity and
     * sendImage need setContainer to have run first.
     */
    private transient Container container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 高位为操作序号，InputPanel 据此把结果交回本操作 */
    protected int makeRequestCode(int requestCode) {
        // Example: index 0 with code 1 gives 256 + 1 = 257, and InputPanel reads that back as
        // index 0 and code 1.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendImage(File file) {
        container.proxy.sendMessage(MessageBuilder.createImageMessage(container.account, container.sessionType, file, file.getName()));
    }
}
