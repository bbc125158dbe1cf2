/*
 * Serializable, read-only list item: name, image, an isUniApplets int, and both a uniId and a
 * forwardUrl. Nothing in this class decides which of the two targets applies.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class MeFunctionListResponse implements Serializable {

    private String funcName;
    private String imageUrl;
    private int isUniApplets;
    private String uniId;
    private String forwardUrl;

    public String getFuncName() {
        return funcName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsUniApplets() {
        return isUniApplets;
    }

    public String getUniId() {
        return uniId;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }
}
