package com.midavia.ehospital.implus.core.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅后即焚图片。
 */
public class SnapChatAttachment extends CustomAttachment {
    private String url;

    public SnapChatAttachment() {
        super(TYPE_SNAP_CHAT);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.optString("url");
    }

    @Override
    protected JSONObject packData() throws JSONException {
        return new JSONObject().put("url", url);
    }
}
