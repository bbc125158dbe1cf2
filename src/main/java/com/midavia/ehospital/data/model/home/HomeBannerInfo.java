package com.midavia.ehospital.data.model.home;

import java.io.Serializable;

public class HomeBannerInfo implements Serializable {

    public String name;
    public String imageUrl;
    /** Web page opened on a tap. */
    public String url;
    /** "1": login required. */
    public String isLogin;
    /** 1 uni-app, 2 none, 3 web page, 4 third-party uni-app. */
    public int jumpType;
    public String uniId;
    public String appletId;
}
