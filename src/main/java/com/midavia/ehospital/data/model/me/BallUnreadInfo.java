/*
 * Three read-only int counts: consulting patients, processing patients and unread items. Each is 0
 * when the source omitted it.
 */
package com.midavia.ehospital.data.model.me;

public class BallUnreadInfo {

    private int consultingPatient;
    private int processingPatient;
    private int unreadCount;

    public int getConsultingPatient() {
        return consultingPatient;
    }

    public int getProcessingPatient() {
        return processingPatient;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
