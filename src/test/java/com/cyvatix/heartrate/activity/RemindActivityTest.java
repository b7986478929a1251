/*
 * Robolectric tests for RemindActivity. A fake calendar provider is registered under
 * CalendarContract.AUTHORITY so the activity's calendar writes land in in-memory tables. Each test
 * flips the reminder switch, sets the time picker, and leaves through the back button or
 * onBackPressed. It then checks the shared preferences and the calendar, event and reminder rows
 * the provider holds. The second test chains three activity instances over one provider, so the
 * rows written by one instance are what the next one finds.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Switch;
import android.widget.TimePicker;

import com.cyvatix.heartrate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    /**
     * The calendar provider Robolectric lacks: keeps the rows inserted per table (calendars,
     * events, reminders); a query lists a table's rows, a delete takes one "column=?".
     */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Keyed by the URI's first path segment, so both ".../events" and ".../events?x=y" map to
         * "events"; each value is the ContentValues object the caller passed to insert, kept with
         * "_id" added.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();
        /**
         * One counter for all tables, so ids are unique across calendars, events and reminders;
         * the first insert of a test gets 1.
         */
        private long nextId = 1;

        List<ContentValues> table(Uri uri) {
            // computeIfAbsent creates an empty list on first use, so a query or delete on a table
            // never written gives an empty cursor or 0 rather than failing.
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Writes the id into the caller's own values object, which is the object stored and
            // later read by the tests.
            values.put("_id", nextId);
            table(uri).add(values);
            // clearQuery drops any query parameters, so the returned URI is the table path plus
            // the id, e.g. ".../events/2"; the post-increment makes the returned id equal the
            // "_id" just stored.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), nextId++);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only "_id" is returned, and projection, selection, args and order are ignored, so
            // every row of the table is listed whatever filter the caller gives.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            table(uri).forEach(row -> cursor.addRow(new Object[]{row.get("_id")}));
            return cursor;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // The selection must have the form "column=?", e.g. "_id=?" becomes "_id"; args[0] is
            // compared with the row's value read as a string, so a stored Long 3 matches "3".
            String column = selection.replace("=?", "");
            List<ContentValues> rows = table(uri);
            int before = rows.size();
            rows.removeIf(row -> args[0].equals(row.getAsString(column)));
            // Reports how many rows were removed, which is what ContentResolver.delete returns to
            // the activity.
            return before - rows.size();
        }

        @Override public String getType(Uri uri) { return null; }

        /**
         * Updates change nothing and report zero rows, so the tests only ever see the values as
         * they were inserted.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Replaced in setUp before every test, so tables and ids start empty each time.
     */
    private CalendarProvider provider;

    @Before
    public void setUp() {
        // Registers the provider under the calendar authority, so the activity's content resolver
        // calls for CalendarContract URIs reach this instance.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    private List<ContentValues> rows(String table) {
        // Builds a URI whose first segment is the table name, so table() returns the same list the
        // activity wrote to.
        return provider.table(Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + table));
    }

    @Test
    public void switchOnAddsDailyEventAtPickedTimeWithReminder() {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // exist before the test touches them.
        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.remind_switch)).setChecked(true);
        TimePicker picker = activity.findViewById(R.id.select_time);
        picker.setHour(7);
        picker.setMinute(30);
        // The minute is already in the "time" preferences before leaving, so it is stored when the
        // picker changes, not only on exit.
        assertEquals(30, activity.getSharedPreferences("time", Context.MODE_PRIVATE).getInt("Min", -1));
        activity.findViewById(R.id.remind_back).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("switch", Context.MODE_PRIVATE).getBoolean("flag", false));
        // Leaving with the switch on creates exactly one calendar and one event.
        assertEquals(1, rows("calendars").size());
        assertEquals(1, rows("events").size());
        ContentValues event = rows("events").get(0);
        assertEquals(activity.getString(R.string.heartrate), event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY", event.getAsString(CalendarContract.Events.RRULE));
        // DTSTART is read back in the default time zone, where the picked 7:30 must appear as hour
        // 7 and minute 30.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        ContentValues reminder = rows("reminders").get(0);
        // The reminder points at the event through the event's generated _id, and 0 minutes means
        // it fires at the start time.
        assertEquals(event.getAsLong("_id"), reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(0, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void reopenRestoresStateAndKeepsOneEventUntilSwitchedOff() {
        RemindActivity first = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ((Switch) first.findViewById(R.id.remind_switch)).setChecked(true);
        ((TimePicker) first.findViewById(R.id.select_time)).setHour(21);
        // onBackPressed takes the same saving path as the back button.
        first.onBackPressed();

        // A new instance reads the stored preferences, so the switch comes back on and the picker
        // comes back at hour 21.
        RemindActivity again = Robolectric.buildActivity(RemindActivity.class).setup().get();
        Switch toggle = again.findViewById(R.id.remind_switch);
        assertTrue(toggle.isChecked());
        assertEquals(21, ((TimePicker) again.findViewById(R.id.select_time)).getHour());
        // Leaving again with the switch still on must not add a second calendar or event; the
        // counts stay at 1.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(1, rows("calendars").size());
        assertEquals(1, rows("events").size());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(rows("events").get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(21, start.get(Calendar.HOUR_OF_DAY));

        RemindActivity off = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ((Switch) off.findViewById(R.id.remind_switch)).setChecked(false);
        // Leaving with the switch off removes the event through the provider's delete.
        off.findViewById(R.id.remind_back).performClick();
        assertEquals(0, rows("events").size());
        // A further fresh instance shows the switch off, so the off state was persisted as well.
        assertFalse(Robolectric.buildActivity(RemindActivity.class).setup().get()
                .<Switch>findViewById(R.id.remind_switch).isChecked());
    }
}
