/*
 * Read-only holder of a doctor id, organisation code and description. There are no setters, so
 * only reflection, such as a JSON mapper, can fill the fields.
 */
package com.midavia.ehospital.data.model.chat;

public class ConsultDetailsInfo {

    private String doctorId;
    private String orgCode;
    private String description;

    public String getDoctorId() {
        return doctorId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getDescription() {
        return description;
    }
}
