/*
 * Serializable, read-only doctor card: doctor and organisation ids, doctor and department names,
 * and an icon. Fields are set only by reflection or deserialisation.
 */
package com.midavia.ehospital.data.model.home;

import java.io.Serializable;

public class HomeDoctorInfo implements Serializable {

    private String doctorId;
    private String orgCode;
    private String doctorName;
    private String deptName;
    private String icon;

    public String getDoctorId() {
        return doctorId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getIcon() {
        return icon;
    }
}
