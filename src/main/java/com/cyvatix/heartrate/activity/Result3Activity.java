/*
 * Only shows the activity_result3 layout, since the three init methods it calls are empty; unlike
 * the other result screens it extends AppCompatActivity directly instead of BaseActivity.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvatix.heartrate.R;

public class Result3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result3);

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
