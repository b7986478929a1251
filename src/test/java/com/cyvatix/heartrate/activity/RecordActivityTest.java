/*
 * Tests RecordActivity's history list using records saved through ResultActivity. It covers day
 * headers with averages above their records (newest first), opening a row to draw its curve, notes
 * stored on focus loss, swipe-to-delete with header removal, and that updating a note keeps the
 * record's other fields. save advances Robolectric's clock to the wanted time before saving, so
 * the test sets each record's time. rows reads the list back as strings for comparison. The tall
 * screen qualifier keeps every row laid out, since row and rows only reach children the ListView
 * has created.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.heartrate.MainActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.data.Heart;
import com.cyvatix.heartrate.data.HeartDaoUtil;
import com.cyvatix.heartrate.view.CurView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history screen, on records saved through ResultActivity's save button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", instrumentedPackages = "com.cyvatix.heartrate.activity")
public class RecordActivityTest {

    /**
     * One minute in milliseconds, used for offsets and for comparing times to the minute.
     */
    private static final long MINUTE = 60_000L;
    /**
     * A 200-value curve joined with "##": 1.5 first, then "0.0" at every multiple of 7, and
     * sin(i/4) elsewhere.
     */
    private static final String LINE;

    static {
        StringBuilder line = new StringBuilder("1.5");
        for (int i = 1; i < 200; i++) {
            // Example: i = 4 appends sin(1.0) ≈ 0.841, and i = 7 appends "0.0".
            line.append("##").append(i % 7 == 0 ? "0.0" : String.valueOf(Math.sin(i / 4.0)));
        }
        LINE = line.toString();
    }

    /** 10:00 local time on the day after the clock's start, so the days do not depend on the time zone. */
    private long day1;
    private ListView list;

    @Before
    public void setUp() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // The next day lies after the clock's current time, so the first save advances the clock
        // forward.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        day1 = c.getTimeInMillis();
    }

    /** Saves a measurement through the result screen at the given time, on the given state page. */
    private static void save(long time, int stateButton, String rate) {
        // Advances Robolectric's clock by the gap to time so the saved record carries that time;
        // the tests call save with times in increasing order.
        ShadowSystemClock.advanceBy(Duration.ofMillis(time - ShadowSystem.currentTimeMillis()));
        ResultActivity result = ResultActivityTest.open(rate, LINE);
        // The state button sets the record's state. The first test shows btm1 as normal, btm3 as
        // walking and btm4 as exercise, and btm3 saves state 2.
        result.findViewById(stateButton).performClick();
        result.findViewById(R.id.save).performClick();
    }

    private void open() {
        list = Robolectric.buildActivity(RecordActivity.class).setup().get().findViewById(R.id.record_list);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // ListView children are only the created rows, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Each row as the user reads it: "date|average" for headers, "title|time|bpm|note" for records. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header rows are the ones that have a date view.
            if (row(i).findViewById(R.id.date) != null) {
                rows.add(text(i, R.id.date) + "|" + text(i, R.id.record_item_average));
            } else {
                View note = row(i).findViewById(R.id.record_item_text_view);
                // substring(11) drops the first 11 characters of the time text, leaving the hour
                // and minute, such as "10:30".
                rows.add(text(i, R.id.record_item_title) + "|" + text(i, R.id.record_item_time).substring(11)
                        + "|" + text(i, R.id.record_item_num)
                        + (note.getVisibility() == View.VISIBLE ? "|" + ((TextView) note).getText() : ""));
            }
        }
        return rows;
    }

    private String day(long time) {
        // Formats in the default time zone, the same zone day1 was built in.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    /** Types a note into an opened row's field and taps the row, which takes the focus away. */
    private void writeNote(int position, String note) {
        EditText field = row(position).findViewById(R.id.record_item_text);
        // Focus must be on the field before the row tap, since losing focus is what stores the
        // note.
        assertTrue(field.requestFocus());
        field.setText(note);
        row(position).findViewById(R.id.record_accord).performClick();
        idle();
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One down near the right edge, ten 40 px moves 10 ms apart, then an up 400 px left at 120
        // ms.
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Idling a second lets the slide finish before the delete button's position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int layoutListeners(View row) {
        // Reads ViewTreeObserver's private list of global-layout listeners by reflection; a null
        // list counts as 0.
        Object listeners = ReflectionHelpers.getField(row.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    private static int curvePaths(View row) {
        CurView curve = row.findViewById(R.id.record_item_curview);
        // Draws the curve onto a bitmap of its own size and counts the paths drawn, so 0 means no
        // curve was drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888));
        curve.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    @Test
    public void historyFromHomeShowsDaysOpensRowsKeepsNotesAndDeletes() {
        save(day1, R.id.result_btm1, "72");
        save(day1 + 30 * MINUTE, R.id.result_btm3, "81");
        // day1 plus 1440 minutes: the same time on the following day.
        long day2 = day1 + 24 * 60 * MINUTE;
        save(day2, R.id.result_btm4, "100");

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_data).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        list = activity.findViewById(R.id.record_list);
        idle();
        List<String> expected = new ArrayList<>();
        // A header shows the day's average. Day1's (72 + 81) / 2 = 76.5 appears below as 77 bpm.
        expected.add(day(day2) + "|100 bpm");
        expected.add(RuntimeEnvironment.getApplication().getString(R.string.exercise) + "|10:00|100");
        expected.add(day(day1) + "|77 bpm");
        expected.add(RuntimeEnvironment.getApplication().getString(R.string.walking) + "|10:30|81");
        expected.add(RuntimeEnvironment.getApplication().getString(R.string.normal) + "|10:00|72");
        assertEquals(expected, rows());
        // The exercise record's icon is radiobutton_bg4.
        assertEquals(R.drawable.radiobutton_bg4,
                shadowOf(((ImageView) row(1).findViewById(R.id.record_item_icon)).getDrawable()).getCreatedFromResId());

        // Tapping a row opens it with its curve drawn.
        assertEquals(View.GONE, row(4).findViewById(R.id.record_item_layout).getVisibility());
        // Listener count before opening, compared after the rebinds below.
        int listeners = layoutListeners(row(4));
        row(4).findViewById(R.id.record_accord).performClick();
        idle();
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.record_item_layout).getVisibility());
        assertTrue(curvePaths(row(4)) > 0);
        // Each bind of the open row draws its curve once, leaving no layout listener behind.
        for (int i = 0; i < 3; i++) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            idle();
        }
        // The count matches the one before opening, so each bind removed the listener it added.
        assertEquals(listeners, layoutListeners(row(4)));

        // The note is stored when the field loses focus, and the row shows it.
        writeNote(4, "after run");
        // Tapping the row to move focus also closes it.
        assertEquals(View.GONE, row(4).findViewById(R.id.record_item_layout).getVisibility());
        // queryAllHeart lists the newest first here, so index 2 is the 72 bpm record shown on row
        // 4.
        assertEquals("after run", HeartDaoUtil.getInstance().queryAllHeart().get(2).getText());
        // A visible note is shown with a "//" prefix.
        expected.set(4, expected.get(4) + "|//after run");
        assertEquals(expected, rows());

        // Swiping shows delete; delete removes the record from the database and the list.
        View swiped = row(3);
        swipeLeft(swiped);
        View delete = swiped.findViewById(R.id.record_item_btn_delete);
        // A visible rect means the swipe slid the delete button on screen.
        assertTrue(delete.getLocalVisibleRect(new android.graphics.Rect()));
        delete.performClick();
        idle();
        assertEquals(2, HeartDaoUtil.getInstance().queryAllHeart().size());
        expected.remove(3);
        // Day1's average drops to the one remaining value, 72.
        expected.set(2, day(day1) + "|72 bpm");
        assertEquals(expected, rows());

        // The row that moved up edits its own note: leaving its field untouched keeps the note.
        row(3).findViewById(R.id.record_accord).performClick();
        idle();
        assertTrue(row(3).findViewById(R.id.record_item_text).requestFocus());
        row(3).findViewById(R.id.record_accord).performClick();
        idle();
        // After the delete, index 1 is that same 72 bpm record, and its note is unchanged.
        assertEquals("after run", HeartDaoUtil.getInstance().queryAllHeart().get(1).getText());

        activity.findViewById(R.id.record_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingADaysLastRecordRemovesItsHeader() {
        save(day1, R.id.result_btm1, "72");
        save(day1 + 24 * 60 * MINUTE, R.id.result_btm2, "64");
        open();
        // Row 1 is day2's only record, under its header at row 0, and its delete button is clicked
        // without a swipe.
        row(1).findViewById(R.id.record_item_btn_delete).performClick();
        idle();
        assertEquals(1, HeartDaoUtil.getInstance().queryAllHeart().size());
        List<String> rows = rows();
        // Day2's header went with its last record, leaving only day1's header and record.
        assertEquals(2, rows.size());
        assertEquals(day(day1) + "|72 bpm", rows.get(0));
    }

    @Test
    public void noteUpdateKeepsTheOtherFields() {
        // 25 s past 10:00, so the stored time has seconds that the row does not show.
        save(day1 + 25_000L, R.id.result_btm3, "95");
        Heart before = HeartDaoUtil.getInstance().queryAllHeart().get(0);
        open();
        row(1).findViewById(R.id.record_accord).performClick();
        idle();
        writeNote(1, "stairs");
        Heart after = HeartDaoUtil.getInstance().queryAllHeart().get(0);
        assertEquals(before.getId(), after.getId());
        // The btm3 button saved state 2.
        assertEquals(2, after.getState());
        assertEquals("95", after.getRate());
        assertEquals(LINE, after.getLine());
        assertEquals("stairs", after.getText());
        // The time is kept to the minute, as the row shows it.
        assertEquals(before.getTime() / MINUTE, after.getTime() / MINUTE);
    }
}
