/*
 * Shows the activity_resultsport layout and nothing else, opened from Result4Activity's sport_help
 * button.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;

public class ResultsportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultsport);

    }
}
