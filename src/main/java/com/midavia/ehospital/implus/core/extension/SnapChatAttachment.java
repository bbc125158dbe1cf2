/*
 * Type 2 attachment whose data stays as the base class's raw copy.
 */
package com.midavia.ehospital.implus.core.extension;

/**
 * 阅后即焚图片。
 */
public class SnapChatAttachment extends CustomAttachment {

    public SnapChatAttachment() {
        super(TYPE_SNAP_CHAT);
    }
}
