package com.midavia.ehospital.data.model.chat;

import java.io.Serializable;

/** The consultation a chat belongs to, as the mini-program hands it over. */
public class UserChatInfoModel implements Serializable {

    /** 1 ordinary consultation, 2 online (paid) consultation. */
    public int patientType = 1;
    public String userId;
    public String doctorName;
    public String id;
    public String extenPayInfo;
    public String startTime;
    public String endTime;
    public String consultStatus;
    public String refillStatus;
    public String patientId;
    public String doctorId;
    public String orgCode;
    /** 1 evaluate, 2 continue, 3 consult again. */
    public int tag;

    @Override
    public String toString() {
        return "UserChatInfoModel{patientType=" + patientType + ", id=" + id + ", userId=" + userId
                + ", doctorId=" + doctorId + ", doctorName=" + doctorName + ", patientId=" + patientId
                + ", consultStatus=" + consultStatus + ", refillStatus=" + refillStatus + "}";
    }
}
