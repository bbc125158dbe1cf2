/*
 * Shows an image message by loading the attachment's local file into the row's view, with a
 * placeholder drawable shown while it loads.
 */
package com.midavia.ehospital.im.business.session.viewholder;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.midavia.ehospital.im.R;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.File;

/**
 * 图片消息。
 */
public class MsgViewHolderPicture extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void bindContentView() {
        // Both casts assume an attachment that is a FileAttachment and a layout root that is an
        // ImageView; otherwise they throw ClassCastException.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        Glide.with(context).load(new File(attachment.getPath())).placeholder(R.drawable.ic_image_placeholder)
                .into((ImageView) view);
    }
}
