package com.cyvatix.heartrate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvatix.heartrate.util.DMAdaptScreenUtils;

import java.util.Objects;

/**
 * Base for screens that are portrait only, have no action bar, and draw under a transparent status
 * bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        // Every resource lookup goes through the width adapter with 414 as the design width, so
        // sizes scale to that width on every screen.
        return DMAdaptScreenUtils.adaptWidth(super.getResources(), 414);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //light color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Requests dark status bar icons on API 23 and up; statusBarHide below keeps this flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Throws if the theme supplies no support action bar, so subclasses must use a theme that
        // has one.
        Objects.requireNonNull(getSupportActionBar()).hide();

        statusBarHide(this);
    }

    private void statusBarHide(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            //Lay out the content behind the status bar.
            int visibility = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
            //Make the status bar transparent and hide the framework action bar too.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
