/*
 * Base for the content part of one message row. create inflates the subclass's layout and keeps
 * the container, context and view. bind then stores the message and has the subclass fill that
 * view. create must run before bind, because bindContentView reads the view and context that
 * create sets, and each later bind replaces the stored message.
 */
package com.midavia.ehospital.im.business.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midavia.ehospital.im.business.session.module.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息列表中一种消息的内容视图（气泡里的部分）；头像、时间、状态由消息列表统一处理。
 * 子类需有无参构造方法，按注册的类型创建。
 */
public abstract class MsgViewHolderBase {

    protected Context context;
    protected Container container;
    protected IMMessage message;
    protected View view;

    public final View create(Container container, ViewGroup parent) {
        this.container = container;
        this.context = parent.getContext();
        // Inflated with attachToRoot false, so the caller adds the returned view to the parent
        // itself.
        view = LayoutInflater.from(context).inflate(getContentResId(), parent, false);
        return view;
    }

    public final void bind(IMMessage message) {
        this.message = message;
        bindContentView();
    }

    protected abstract int getContentResId();

    protected abstract void bindContentView();

    /** 居中显示、不带头像与气泡（提示类消息） */
    public boolean isMiddleItem() {
        return false;
    }

    public void onItemClick() {
    }
}
