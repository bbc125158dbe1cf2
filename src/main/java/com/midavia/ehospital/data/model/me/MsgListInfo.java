/*
 * Message list answer: an unRead int, plus two lists, data of NewMessageInfo and msgList of
 * MessageInfo. Either list is null when never filled.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;
import java.util.List;

public class MsgListInfo implements Serializable {

    private int unRead;
    private List<NewMessageInfo> data;
    private List<MessageInfo> msgList;

    public int getUnRead() {
        return unRead;
    }

    public List<NewMessageInfo> getData() {
        return data;
    }

    public List<MessageInfo> getMsgList() {
        return msgList;
    }
}
