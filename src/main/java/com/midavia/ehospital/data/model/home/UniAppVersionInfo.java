/*
 * Serializable, read-only uni-app record: id, function name, version, finish and isUniApplets
 * ints, and a forward URL. Every field except version has a getter.
 */
package com.midavia.ehospital.data.model.home;

import java.io.Serializable;

public class UniAppVersionInfo implements Serializable {

    private String uniId;
    private String functionName;
    /** Only stored, with the rest, in HomeActivity's UniAppInfo cache. */
    private String version;
    private int finish;
    private int isUniApplets;
    private String forwardUrl;

    public String getUniId() {
        return uniId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFinish() {
        return finish;
    }

    public int getIsUniApplets() {
        return isUniApplets;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }
}
