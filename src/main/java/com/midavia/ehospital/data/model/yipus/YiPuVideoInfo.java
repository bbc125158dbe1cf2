package com.midavia.ehospital.data.model.yipus;

import java.io.Serializable;

public class YiPuVideoInfo implements Serializable {

    private String id;
    private String title;
    private String videoUrl;
    private String coverUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
