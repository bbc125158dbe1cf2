/*
 * Serializable function entry. Name, uniId, isUniApplets, forwardUrl and finish have setters and
 * can change after loading; funcCode, image, isLogin and appletId stay as received. The settable
 * fields are the ones UniAppVersionInfo also carries, apart from its version.
 */
package com.midavia.ehospital.data.model.home;

import java.io.Serializable;

public class HomeFunctionInfo implements Serializable {

    private String funcCode;
    private String funcName;
    private String imageUrl;
    private int isLogin;
    private int isUniApplets;
    private String forwardUrl;
    private String uniId;
    private String appletId;
    /**
     * Int flag, 0 when never set. It is one of the fields a caller may overwrite through
     * setFinish.
     */
    private int finish;

    public String getFuncCode() {
        return funcCode;
    }

    public String getFuncName() {
        return funcName;
    }

    /**
     * Setters return nothing and change this instance in place, so every holder of the same object
     * sees the new value.
     */
    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public int getIsUniApplets() {
        return isUniApplets;
    }

    public void setIsUniApplets(int isUniApplets) {
        this.isUniApplets = isUniApplets;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public String getAppletId() {
        return appletId;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }
}
