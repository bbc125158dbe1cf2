/*
 * Shows a call record as text equal to ChatLauncher's digest, so the session customization decides
 * the wording.
 */
package com.midavia.ehospital.implus.core.viewholder;

import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;
import com.midavia.ehospital.im.kit.ChatLauncher;

/**
 * 音视频通话记录，文字与会话摘要相同。
 */
public class MsgViewHolderAVChat extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        return ChatLauncher.getMessageDigest(message);
    }
}
