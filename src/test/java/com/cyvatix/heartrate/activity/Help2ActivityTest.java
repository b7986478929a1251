/*
 * Checks Help2Activity's three-page pager, where each page lights one of three dot images, and
 * that the close button finishes the activity. dot returns the resource id an ImageView's drawable
 * was created from, so dot states are compared as resource ids.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cyvatix.heartrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Help2ActivityTest {

    private static int dot(Help2Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threePagesLightTheirDotAndCloseFinishes() {
        Help2Activity activity = Robolectric.buildActivity(Help2Activity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Row i is the expected dot images after moving to pages[i]. dot1 is the lit image: page 1
        // lights the second dot, page 2 the third and page 0 the first.
        int[][] lit = {{R.drawable.dot, R.drawable.dot1, R.drawable.dot},
                {R.drawable.dot, R.drawable.dot, R.drawable.dot1},
                {R.drawable.dot1, R.drawable.dot, R.drawable.dot}};
        // Starting away from page 0 makes the final check on page 0 prove a page change rather
        // than the starting state.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < pages.length; i++) {
            // Passing false jumps to the page without the smooth-scroll animation, so the dots
            // update at once.
            pager.setCurrentItem(pages[i], false);
            assertEquals(lit[i][0], dot(activity, R.id.dot_one));
            assertEquals(lit[i][1], dot(activity, R.id.dot_two));
            assertEquals(lit[i][2], dot(activity, R.id.dot_three));
        }
        activity.findViewById(R.id.help_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
