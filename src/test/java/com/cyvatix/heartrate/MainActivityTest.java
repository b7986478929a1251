/*
 * Checks the terms dialog that MainActivity shows on first launch. It covers the cancel,
 * agreement, privacy and accept buttons, and the "isUser" flag written to the "user" preferences.
 * It also checks that a second launch shows no new dialog. assertOpensWeb pops the next intent
 * MainActivity started, so each link click is checked before the next click.
 */
package com.cyvatix.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvatix.heartrate.activity.WebActivity;
import com.cyvatix.heartrate.util.OnFirstDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void assertOpensWeb(MainActivity main, String type) {
        // getNextStartedActivity removes the intent it returns. Two checks in a row therefore see
        // the agreement intent, then the privacy intent.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(type, web.getStringExtra("type"));
    }

    @Test
    public void termsDialogOnFirstLaunchOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OnFirstDialog);
        assertTrue(dialog.isShowing());
        SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);

        dialog.findViewById(R.id.first_negtive).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.hr_dialog_cancle_desc), ShadowToast.getTextOfLatestToast());
        // The default passed here is true, so this only passes if cancelling actually wrote false.
        assertFalse(user.getBoolean("isUser", true));

        dialog.findViewById(R.id.first_user).performClick();
        assertOpensWeb(main, "agreement");
        dialog.findViewById(R.id.first_privacy).performClick();
        assertOpensWeb(main, "privacy");

        dialog.findViewById(R.id.first_positive).performClick();
        assertFalse(dialog.isShowing());
        // The default is now false, so only a stored true from the accept click passes.
        assertTrue(user.getBoolean("isUser", false));

        // a later launch does not ask again
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the first one, so the second MainActivity showed none; the
        // flag stored above carried over within this test.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
