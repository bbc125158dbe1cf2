/*
 * Type 4 attachment that exposes a content string.
 */
package com.midavia.ehospital.implus.core.extension;

import org.json.JSONObject;

/**
 * 白板会话记录。
 */
public class RTSAttachment extends CustomAttachment {
    private String content;

    public RTSAttachment() {
        super(TYPE_RTS);
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void parseData(JSONObject data) {
        // super keeps the raw data for repacking; a missing content reads as an empty string.
        super.parseData(data);
        content = data.optString("content");
    }
}
