/*
 * Turns a received custom-message JSON into the attachment subclass chosen by its type number,
 * then lets that subclass read the data object.
 */
package com.midavia.ehospital.implus.core.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把收到的自定义消息 JSON 还原为附件。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws when type is missing or not a number, so such JSON ends at the null
            // return.
            int type = object.getInt("type");
            JSONObject data = object.optJSONObject("data");
            CustomAttachment attachment;
            switch (type) {
                case CustomAttachment.TYPE_SNAP_CHAT:
                    attachment = new SnapChatAttachment();
                    break;
                case CustomAttachment.TYPE_STICKER:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachment.TYPE_RTS:
                    attachment = new RTSAttachment();
                    break;
                case CustomAttachment.TYPE_MULTI_RETWEET:
                    attachment = new MultiRetweetAttachment();
                    break;
                default:
                    // Unknown types become a plain CustomAttachment that keeps data as raw text,
                    // so toJson writes it back unchanged.
                    attachment = new CustomAttachment(type);
                    break;
            }
            // An absent data object parses as an empty one, so the subclasses' opt reads return
            // their defaults.
            attachment.parseData(data != null ? data : new JSONObject());
            return attachment;
        } catch (JSONException e) {
            return null;
        }
    }
}
