/*
 * Drives the app from StartActivity to MainActivity under Robolectric, with a local PayServer as
 * PYManager's host. It then prints the visible text of the home screen and of any dialog still
 * showing. The loop pops each activity's next started intent and builds that activity from it.
 * When no intent is pending yet, it advances the main looper by a second and tries again. print
 * walks the view tree depth-first.
 */
package com.cyvatix.heartrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatix.heartrate.activity.StartActivity;
import com.cyvatix.pymanager.PYManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import payserver.PayServer;

/**
 * The start, not a test: launches StartActivity under Robolectric, follows the activities the app
 * itself starts until the home screen, and prints what it shows. Run it with
 * mvn -q test -Dtest=StartApp (the test command does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PayServer server = new PayServer();
        // start() returns the address stored in mUrlHost, so the app's PYManager requests go to
        // the loopback server.
        PYManager.getInstance().mUrlHost = server.start();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // At most five rounds, counting both hops and idle seconds. For example, one idle second
        // followed by one hop uses two rounds. A chain that never reaches MainActivity stops after
        // five rounds instead of looping.
        for (int i = 0; i < 5 && !(activity instanceof MainActivity); i++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                continue;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            // The started class name is loaded and narrowed to Activity so that buildActivity can
            // create it with the same intent and its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("== home screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only one still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children, so hidden text
        // never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text print. Their subclasses, such as buttons, match too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
