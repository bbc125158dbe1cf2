/*
 * Serializable, read-only account record: id, names, phone with phoneTm, hospital id and name,
 * default org code, icon, birthday, sex, a yxToken and a needYxLoginFlag. With no setters, changed
 * profile data means a new deserialised instance.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String id;
    private String name;
    private String nickName;
    private String phone;
    private String phoneTm;
    private String yxToken;
    private String hospitalId;
    private String hospitalName;
    private String defaultOrgCode;
    private String icon;
    private String birthday;
    private String sex;
    private boolean needYxLoginFlag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneTm() {
        return phoneTm;
    }

    public String getYxToken() {
        return yxToken;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDefaultOrgCode() {
        return defaultOrgCode;
    }

    public String getIcon() {
        return icon;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Boolean getter with the is prefix. It is false when the field was never set.
     */
    public boolean isNeedYxLoginFlag() {
        return needYxLoginFlag;
    }
}
