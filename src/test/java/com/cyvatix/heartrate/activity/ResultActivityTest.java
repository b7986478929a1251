/*
 * Robolectric tests for ResultActivity, which is opened with a rate and a "##"-joined line as
 * intent extras. The tests check that the screen shows the rate and that its pager moves only
 * through four bottom buttons, never by touch. Saving writes one Heart record for the selected
 * page and opens RecordActivity. Sharing asks for storage permission, then inserts a JPEG into
 * MediaStore and opens a chooser. Marker positions are checked on the first three pages, and the
 * Result1, Result3, Result4 and ResultsportActivity screens are opened on their own. The helpers
 * build the intent, run the main looper, find a pager page by its title text and read marker
 * margins.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.data.Heart;
import com.cyvatix.heartrate.data.HeartDaoUtil;
import com.cyvatix.heartrate.util.DMAdaptScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The result screen a measurement opens, and the result pages beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Four values joined with "##"; the save test expects this string stored unchanged as the
     * record's line.
     */
    private static final String LINE = "0.5##1.25##0.75##2.0";

    /**
     * The rate is passed as a string under "HeartRate" and the line under "HeartLine"; setup()
     * runs the activity to resumed.
     */
    static ResultActivity open(String rate, String line) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("HeartRate", rate).putExtra("HeartLine", line);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Advancing the paused main looper by one second runs the posted tasks and pager scrolling
        // a button click starts, so the page and its layout are settled before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page of the pager whose title is the given state's name. */
    private static View page(CustomViewPager pager, int title) {
        // Walks the pager's child views, whose order need not match page indexes, and picks one by
        // the text of its first child, which must be a TextView; gives null when no page carries
        // that title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) ((ViewGroup) page).getChildAt(0)).getText().equals(pager.getContext().getString(title))) {
                return page;
            }
        }
        return null;
    }

    /** Left margins of the markers of pages 0 to 2, in design points plus the 7 pt offset. */
    private static int[] markers(ResultActivity activity) {
        CustomViewPager pager = activity.findViewById(R.id.result_viewpager);
        int[] buttons = {R.id.result_btm1, R.id.result_btm2, R.id.result_btm3};
        int[] titles = {R.string.normal, R.string.resting, R.string.walking};
        int[] margins = new int[3];
        for (int i = 0; i < 3; i++) {
            // Button i selects page i, and the looper is idled so that page is laid out before its
            // marker's left margin is read.
            activity.findViewById(buttons[i]).performClick();
            idle();
            View trigon = page(pager, titles[i]).findViewById(R.id.result_trigon);
            margins[i] = ((RelativeLayout.LayoutParams) trigon.getLayoutParams()).leftMargin;
        }
        return margins;
    }

    private static int px(double pt) {
        // Removes the 7 pt offset before converting, e.g. a marker at 115 pt is expected at
        // pt2Px(108).
        return DMAdaptScreenUtils.pt2Px((float) (pt - 7.0));
    }

    @Test
    public void resultScreenShowsRateAndChangesPagesOnlyByButtons() {
        ResultActivity activity = open("72", LINE);
        assertEquals("72", ((TextView) activity.findViewById(R.id.result_screen)).getText().toString());
        CustomViewPager pager = activity.findViewById(R.id.result_viewpager);
        // The buttons map to 0-based items, so result_btm3 selects item 2.
        activity.findViewById(R.id.result_btm3).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());

        // The pager takes no touch, so a swipe cannot change the page.
        long t = SystemClock.uptimeMillis();
        // A synthetic ACTION_DOWN in the middle of the pager; both handlers returning false means
        // the pager neither claims nor consumes touches.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, pager.getHeight() / 2f, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        activity.findViewById(R.id.result_btm4).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        // On the exercise page the help button shows a popup, which is dismissed before the screen
        // is left.
        page(pager, R.string.exercise).findViewById(R.id.sport_help).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.dismiss();

        // The settings button starts SetActivity, and the back button finishes the result screen.
        activity.findViewById(R.id.result_setting).performClick();
        assertEquals(SetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.result_back_main).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveStoresTheRecordOfTheSelectedPageAndOpensHistory() {
        ResultActivity activity = open("86", LINE);
        // result_btm2 selects item 1, which the saved record must carry as its state.
        activity.findViewById(R.id.result_btm2).performClick();
        // Taken before the click, so the record's time must lie between this and the moment of the
        // check.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.save).performClick();
        List<Heart> hearts = HeartDaoUtil.getInstance().queryAllHeart();
        // Exactly one record is expected in the store after a single save.
        assertEquals(1, hearts.size());
        Heart heart = hearts.get(0);
        assertTrue(heart.getTime() >= before && heart.getTime() <= System.currentTimeMillis());
        assertEquals(1, heart.getState());
        assertEquals("86", heart.getRate());
        assertEquals("", heart.getText());
        assertEquals(LINE, heart.getLine());
        assertEquals(RecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAsksForStorageThenStoresTheImageAndOpensTheChooser() throws Exception {
        ResultActivity activity = open("91", LINE);
        activity.findViewById(R.id.result_share).performClick();
        // The first request is denied: a toast appears and the shadow content resolver has
        // recorded no insert, so nothing was stored.
        Main2ActivityTest.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertEquals(activity.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        activity.findViewById(R.id.result_share).performClick();
        // The second request is granted, and the share goes through.
        Main2ActivityTest.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, where the JPEG type and stream
        // URI are set.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is a row under the external images collection, i.e. that collection's URI
        // followed by "/" and an id.
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The stored bytes are decoded back to check the shared image is 1000 by 1000 pixels.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image));
        assertEquals(1000, shared.getWidth());
        assertEquals(1000, shared.getHeight());
    }

    @Test
    public void markersFollowEachPagesBands() {
        // Normal breaks at 60/100, resting at 45/90, walking at 60/120.
        int[] low = markers(open("45", LINE));
        // Rate 45 on the normal page: 45/60 of 115 is 86.25 pt.
        assertEquals(px(45 / 60.0 * 115), low[0]);
        // On the resting page 45 is the lower break itself, so the marker sits exactly at 115 pt.
        assertEquals(px(115), low[1]);
        assertEquals(px(45 / 60.0 * 115), low[2]);
        int[] middle = markers(open("90", LINE));
        // Rate 90 on normal: (90-60)/40 of 135 plus 115 is 216.25 pt.
        assertEquals(px(30 / 40.0 * 135 + 115), middle[0]);
        // On the resting page 90 is the upper break, so the marker sits at 250 pt.
        assertEquals(px(250), middle[1]);
        assertEquals(px(30 / 60.0 * 135 + 115), middle[2]);
        int[] high = markers(open("150", LINE));
        assertEquals(px(50 / 100.0 * 115 + 250), high[0]);
        assertEquals(px(60 / 110.0 * 115 + 250), high[1]);
        // Rate 150 on walking: (150-120)/80 of 115 plus 250 is 293.125 pt.
        assertEquals(px(30 / 80.0 * 115 + 250), high[2]);
    }

    @Test
    public void resultPagesOpenOnTheirLayouts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result1Activity.class)
                .putExtra("HeartRate", "70").putExtra("HeartLine", LINE);
        // Result1Activity, given the same extras, shows a marker but no radio group.
        Activity result1 = Robolectric.buildActivity(Result1Activity.class, intent).setup().get();
        assertNotNull(result1.findViewById(R.id.result_trigon));
        assertNull(result1.findViewById(R.id.radio_group));
        // Result3Activity opens without extras and still shows its marker.
        Activity result3 = Robolectric.buildActivity(Result3Activity.class).setup().get();
        assertNotNull(result3.findViewById(R.id.result_trigon));

        Activity result4 = Robolectric.buildActivity(Result4Activity.class).setup().get();
        // On Result4Activity the help button starts ResultsportActivity instead of showing a
        // popup.
        result4.findViewById(R.id.sport_help).performClick();
        Intent next = shadowOf(result4).getNextStartedActivity();
        assertEquals(ResultsportActivity.class.getName(), next.getComponent().getClassName());
        // The sport screen is built from the started intent; the first child of its content view
        // is a TextView showing sport_zones, and the screen stays open.
        Activity sport = Robolectric.buildActivity(ResultsportActivity.class, next).setup().get();
        View content = sport.findViewById(android.R.id.content);
        assertEquals(sport.getString(R.string.sport_zones),
                ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
        assertFalse(sport.isFinishing());
    }
}
