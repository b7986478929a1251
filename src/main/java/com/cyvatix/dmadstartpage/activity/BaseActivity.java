package com.cyvatix.dmadstartpage.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for full screen pages: portrait only, no action bar, content drawn under a transparent
 * status bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Runs on every subclass's onCreate, so portrait lock, hidden action bar and transparent
     * status bar are the same on every page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Subclasses may set their theme after this, so a missing action bar is not an error.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //Lay out the content behind a transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout flag above lets content extend under the status bar; this colour lets that
        // content show through it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
