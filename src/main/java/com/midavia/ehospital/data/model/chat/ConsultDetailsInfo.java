package com.midavia.ehospital.data.model.chat;

public class ConsultDetailsInfo {

    private String doctorId;
    private String orgCode;
    private String doctorName;
    private String patientName;
    private String description;

    public String getDoctorId() {
        return doctorId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getDescription() {
        return description;
    }
}
