/*
 * An immutable bundle of the activity, the session account and type, and the host. InputPanel,
 * MessageListPanel and BaseAction all read their session from it.
 */
package com.midavia.ehospital.im.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话模块共用的上下文。
 */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final SessionModuleHost proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, SessionModuleHost proxy,
                     boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
