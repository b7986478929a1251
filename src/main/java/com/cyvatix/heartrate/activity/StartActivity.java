/*
 * Launcher screen that immediately hands off to the library start-page activity, passing this
 * app's package and the main activity to open next, then closes itself.
 */
package com.cyvatix.heartrate.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyvatix.dmadstartpage.activity.DMAdStartPageActivity;
import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;

public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmadstartpage);

        initData();
    }

    private void initData() {
        Intent intent = new Intent();
        intent.setClass(StartActivity.this, DMAdStartPageActivity.class);
        intent.putExtra("pkg","com.cyvatix.heartrate");
        intent.putExtra("url","com.cyvatix.heartrate.MainActivity"); //须要跳转的Activity类的路径
        startActivity(intent);
        // finish() drops this screen, so going back from the start page does not return to it.
        finish();
    }
}
