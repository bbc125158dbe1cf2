/*
 * Serializable, read-only entry inside a function group: name, code, describing text, image,
 * forwardUrl, and a uniId and appletId pair. No setter exists, so values arrive only through
 * reflection or deserialisation.
 */
package com.midavia.ehospital.data.model.home;

import java.io.Serializable;

public class FunctionConfsInfo implements Serializable {

    /**
     * Int flags rather than booleans. This class never checks their values; they hold whatever the
     * sender put there, or 0 when absent.
     */
    private int isLogin;
    private int isUniApplets;
    private String funcName;
    private String funcCode;
    private String forwardUrl;
    private String uniId;
    private String appletId;
    private String imageUrl;
    private String funcNameDescribe;

    public int getIsLogin() {
        return isLogin;
    }

    public int getIsUniApplets() {
        return isUniApplets;
    }

    public String getFuncName() {
        return funcName;
    }

    public String getFuncCode() {
        return funcCode;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public String getUniId() {
        return uniId;
    }

    public String getAppletId() {
        return appletId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFuncNameDescribe() {
        return funcNameDescribe;
    }
}
