/*
 * Creates and deletes daily repeating reminder events in a local calendar that belongs to the app.
 * addCalendarEvent first finds or creates that calendar by account name and type, then inserts the
 * event and, once it has the event's id, an alert reminder for it. Each step gives up quietly when
 * the provider returns no result, so callers get no error back.
 */
package com.cyvatix.heartrate.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Daily reminders through the calendar provider, in a local calendar account of the app's own.
 * Needs READ_CALENDAR and WRITE_CALENDAR.
 */
public class CalendarReminderUtils {

    /**
     * The account name and type are the lookup key for the app's calendar; changing either makes
     * the next call create a second calendar instead of finding the first.
     */
    private static final String CALENDARS_NAME = "heartrate";
    private static final String CALENDARS_ACCOUNT_NAME = "heartrate@local";
    private static final String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static final String CALENDARS_DISPLAY_NAME = "heartrate";

    /**
     * Returns the id of the app's local calendar, creating it when missing; -1 on failure.
     */
    private static long checkAndAddCalendarAccount(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
        if (cursor != null) {
            try {
                // When several calendars match, the id of the first row returned is used.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // The cursor is closed in finally even on the early return above.
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        // A local account's calendar is created as its sync adapter.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        // A null result and an id that cannot be parsed both come back as -1, which
        // addCalendarEvent treats as failure.
        Uri result = resolver.insert(uri, values);
        if (result == null) {
            return -1;
        }
        try {
            return ContentUris.parseId(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Adds an event that repeats daily from time (ms) with a reminder previousMinutes minutes
     * before it.
     */
    public static void addCalendarEvent(Context context, String title, String description, long time, int previousMinutes) {
        // Any negative id stops here, so no event is added without a calendar.
        long calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // time is the first occurrence in milliseconds since the epoch; the daily rule repeats it
        // at the same clock time in the device's current time zone, each occurrence lasting ten
        // minutes (PT10M).
        event.put(CalendarContract.Events.DTSTART, time);
        // A repeating event takes a duration instead of an end time.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        // HAS_ALARM marks the event as having reminders; the reminder row itself is inserted
        // below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // If the event insert fails there is no id to attach a reminder to, so the method stops.
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // For example, an event at 08:00 with previousMinutes 5 alerts at 07:55 each day.
        reminder.put(CalendarContract.Reminders.MINUTES, previousMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Deletes every event with this title.
     */
    public static void deleteCalendarEvent(Context context, String title) {
        // The match is on title alone, across every calendar the provider holds, so events with
        // the same title outside the app's calendar are deleted too.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=?", new String[]{title});
    }
}
