/*
 * addEvent finds a calendar through calendarId, inserts the event row, then inserts a reminder row
 * pointing at the new event's id. deleteEvent removes the rows whose UID matches. calendarId takes
 * a visible calendar or falls back to createLocalCalendar, which inserts as a sync adapter. Every
 * call goes through the activity's ContentResolver, so the calendar permissions must already be
 * granted.
 */
package com.midavia.ehospital.data.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminder events in the system calendar. Each event carries the caller's id as its UID, by which
 * it is deleted again. Events go to the first visible calendar, or to a local one made for the app.
 */
public final class CalendarHelper {

    private static final String ACCOUNT_NAME = "ehospital";
    /**
     * Each event lasts ten minutes: 10 * 60 * 1000 = 600,000 ms after DTSTART.
     */
    private static final long EVENT_LENGTH_MS = 10 * 60 * 1000L;
    private static final CalendarHelper INSTANCE = new CalendarHelper();

    private CalendarHelper() {
    }

    public static CalendarHelper getInstance() {
        return INSTANCE;
    }

    /** Adds an event at startMillis with an alert reminderMinutes before it; false when it could not. */
    public boolean addEvent(Activity activity, String id, String title, String description, long startMillis,
                            int reminderMinutes) {
        ContentResolver resolver = activity.getContentResolver();
        long calendarId = calendarId(resolver);
        // -1 means no visible calendar was found and none could be created.
        if (calendarId < 0) {
            return false;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, startMillis + EVENT_LENGTH_MS);
        // The calendar provider requires a time zone on events that are not all-day.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Marks that the event has reminders; the reminder row itself is added below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // deleteEvent matches on this UID, so two events added with the same id are deleted
        // together.
        event.put(CalendarContract.Events.UID_2445, id);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return false;
        }
        ContentValues reminder = new ContentValues();
        // parseId reads the new row's id from the end of the returned URI: …/events/42 gives 42.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If only the reminder insert fails, the event row stays in place and the method still
        // returns false.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }

    /** Deletes the events added under the id; returns how many went. */
    public int deleteEvent(Activity activity, String id) {
        // Returns 0 when no event carries the id.
        return activity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.UID_2445 + " = ?", new String[]{id});
    }

    private long calendarId(ContentResolver resolver) {
        // try-with-resources closes the cursor; a null cursor is allowed there and is skipped by
        // the check below.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Takes the first visible calendar in the provider's order, whatever account it
                // belongs to.
                return cursor.getLong(0);
            }
        }
        return createLocalCalendar(resolver);
    }

    private long createLocalCalendar(ContentResolver resolver) {
        // A local-type account gives a calendar kept only on the device.
        Account account = new Account(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "用药提醒");
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF1E88E5);
        // Owner access lets the app write events into this calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        // Only sync adapters may create calendars, so the URI carries CALLER_IS_SYNCADAPTER
        // together with the account name and type used in the values.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
        Uri created = resolver.insert(uri, values);
        // -1 signals failure to addEvent, which then returns false.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
