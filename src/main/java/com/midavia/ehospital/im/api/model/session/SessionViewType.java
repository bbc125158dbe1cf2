/*
 * ChatActivity makes a TextView for SESSION_TEXT and an ImageView otherwise.
 */
package com.midavia.ehospital.im.api.model.session;

/**
 * 会话标题栏按钮的样式：文字（可带图标）或仅图标。
 */
public enum SessionViewType {
    SESSION_TEXT,
    SESSION_ICON
}
