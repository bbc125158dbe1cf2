/*
 * Forwarded chat-record attachment that holds a message count and a list of digest strings, packed
 * into data as count and digests.
 */
package com.midavia.ehospital.implus.core.extension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发的聊天记录：条数与前几条摘要。
 */
public class MultiRetweetAttachment extends CustomAttachment {
    private int count;
    private ArrayList<String> digests = new ArrayList<>();

    public MultiRetweetAttachment() {
        super(TYPE_MULTI_RETWEET);
    }

    public MultiRetweetAttachment(int count, List<String> digests) {
        this();
        this.count = count;
        // Copies the list, so later changes to the caller's list do not reach the attachment.
        this.digests = new ArrayList<>(digests);
    }

    public int getCount() {
        return count;
    }

    public List<String> getDigests() {
        return digests;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Does not call super, so raw data is dropped and packData rebuilds data from these
        // fields; a missing count reads as 0.
        count = data.optInt("count");
        digests = new ArrayList<>();
        JSONArray array = data.optJSONArray("digests");
        for (int i = 0; array != null && i < array.length(); i++) {
            digests.add(array.optString(i));
        }
    }

    @Override
    protected JSONObject packData() throws JSONException {
        return new JSONObject().put("count", count).put("digests", new JSONArray(digests));
    }
}
