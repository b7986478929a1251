/*
 * A result screen that runs all of ResultActivity's setup through super.onCreate, so it needs the
 * same HeartRate extra, and then replaces the content view with activity_result1; its own init
 * methods are empty.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;

import com.cyvatix.heartrate.R;

public class Result1Activity extends ResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result1);

        initUI();
        initData();
        initEvent();
    }

    private void initUI() {
    }

    private void initData() {
    }

    private void initEvent() {
    }
}
