/*
 * Immutable value for one entry of a session menu. It carries a context, an integer tag, the
 * session id and type the entry acts on, and a title used as its display text.
 */
package com.midavia.ehospital.im.common.ui.popupmenu;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话“更多”菜单中的一项。
 */
public class MoreMenuItem {
    private final Context context;
    private final int tag;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String title;

    public MoreMenuItem(Context context, int tag, String sessionId, SessionTypeEnum sessionType, String title) {
        this.context = context;
        this.tag = tag;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.title = title;
    }

    public Context getContext() {
        return context;
    }

    public int getTag() {
        return tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** 菜单中显示的文字 */
    @Override
    public String toString() {
        // ChatPopupMenu's ArrayAdapter renders each row from toString, so this title is the text
        // shown for the entry.
        return title;
    }
}
