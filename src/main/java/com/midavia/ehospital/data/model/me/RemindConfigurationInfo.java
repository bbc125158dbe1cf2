/*
 * Two read-only int settings, consultRemind and clinicRemind, each 0 when never set.
 */
package com.midavia.ehospital.data.model.me;

public class RemindConfigurationInfo {

    private int consultRemind;
    private int clinicRemind;

    public int getConsultRemind() {
        return consultRemind;
    }

    public int getClinicRemind() {
        return clinicRemind;
    }
}
