/*
 * Shows the activity_result4 layout and opens ResultsportActivity when sport_help, the one view
 * registered with this listener, is tapped; click takes no action.
 */
package com.cyvatix.heartrate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;

public class Result4Activity extends BaseActivity implements View.OnClickListener {

    private Button mBtmSport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result4);

        mBtmSport = findViewById(R.id.sport_help);
        mBtmSport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sport_help) {
            Intent intent = new Intent(Result4Activity.this, ResultsportActivity.class);
            startActivity(intent);

        }
    }
    public void click(View view){

    }
}
