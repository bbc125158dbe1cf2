/*
 * Read-only video entry: a title and a video URL, each null when never set.
 */
package com.midavia.ehospital.data.model.yipus;

import java.io.Serializable;

public class YiPuVideoInfo implements Serializable {

    private String title;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
