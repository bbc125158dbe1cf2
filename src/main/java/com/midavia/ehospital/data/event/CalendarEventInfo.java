package com.midavia.ehospital.data.event;

/** A medication reminder sent by the mini-program (CalendarEvent). */
public class CalendarEventInfo {

    private String id;
    /** Day of the reminder, epoch milliseconds. */
    private long reminderDate;
    /** "HH:mm" on that day. */
    private String reminderTime;
    private String drugName;
    private String singleDse;

    public String getId() {
        return id;
    }

    public long getReminderDate() {
        return reminderDate;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getSingleDse() {
        return singleDse;
    }
}
