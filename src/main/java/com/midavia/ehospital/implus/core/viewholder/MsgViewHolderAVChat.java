package com.midavia.ehospital.implus.core.viewholder;

import com.midavia.ehospital.im.common.util.sys.TimeFormatUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderText;

/**
 * 音视频通话记录。
 */
public class MsgViewHolderAVChat extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        String kind = attachment.getType() == AVChatType.VIDEO ? "视频通话" : "语音通话";
        if (attachment.getState() == AVChatRecordState.Success) {
            return kind + " " + TimeFormatUtil.formatDuration(attachment.getDuration());
        }
        return attachment.getState() == AVChatRecordState.Missed ? "未接" + kind : kind + "已取消";
    }
}
