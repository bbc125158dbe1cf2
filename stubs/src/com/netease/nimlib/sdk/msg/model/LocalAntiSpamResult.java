// Stand-in for the NetEase IM SDK (NIM): outcome of the local anti-spam word check.
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {
    /** 0 no hit, 1 replace the words, 2 do not send, 3 send but mark as spam. */
    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
