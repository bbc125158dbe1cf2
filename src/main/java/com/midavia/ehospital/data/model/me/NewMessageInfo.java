package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class NewMessageInfo implements Serializable {

    private String id;
    private String title;
    private String content;
    private int status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
