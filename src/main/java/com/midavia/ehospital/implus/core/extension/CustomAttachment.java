/*
 * Base custom-message attachment made of a type number and a data object. Subclasses override
 * parseData and packData to map data onto fields, while this base keeps data as raw text and packs
 * it back as is.
 */
package com.midavia.ehospital.implus.core.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息附件，JSON 形如 {"type":3,"data":{...}}。
 */
public class CustomAttachment implements MsgAttachment {
    public static final int TYPE_SNAP_CHAT = 2;
    public static final int TYPE_STICKER = 3;
    public static final int TYPE_RTS = 4;
    public static final int TYPE_MULTI_RETWEET = 5;

    private final int type;
    /**
     * Starts as an empty object, so packData works before any parse.
     */
    private String rawData = "{}";

    public CustomAttachment(int type) {
        this.type = type;
    }

    /** 读出 data 中的字段；这里原样保留，打包时写回 */
    protected void parseData(JSONObject data) {
        rawData = data.toString();
    }

    /** 写入 data 的字段 */
    protected JSONObject packData() throws JSONException {
        return new JSONObject(rawData);
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", type).put("data", packData()).toString();
        } catch (JSONException e) {
            // Fallback JSON that keeps the type only and drops data.
            return "{\"type\":" + type + "}";
        }
    }
}
