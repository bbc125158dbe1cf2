package com.midavia.ehospital.common.model;

import java.io.Serializable;

/** Result the slider captcha page posts: ret 0 means passed; ticket and randstr go to the server. */
public class CodeJSResponse implements Serializable {

    private int ret;
    private String ticket;
    private String randstr;

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        return "CodeJSResponse{ret=" + ret + ", ticket='" + ticket + "', randstr='" + randstr + "'}";
    }
}
