/*
 * Lets the user pick a reminder time and turn the reminder on or off, and keeps both in shared
 * preferences: the "switch" file holds the on flag and the "time" file holds the hour and minute.
 * onCreate restores the switch and the picker, then computes mTimeStamp, the epoch milliseconds of
 * today's date at the picked time. The picker listener recomputes it on every change. Leaving
 * through the back button or the system back key runs warn, which stores the switch state, deletes
 * the old calendar event and, when the switch is on, adds a new one at mTimeStamp before closing.
 */
package com.cyvatix.heartrate.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TimePicker;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.util.CalendarReminderUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtmBack;
    private TimePicker mPickerTime;
    private Switch mSwitchtSel;
    /**
     * Epoch milliseconds for the picked hour and minute on the current date. It stays null until a
     * parse in switchTime or in the time listener succeeds, and warn passes it to the calendar
     * event.
     */
    private Long mTimeStamp;
    /**
     * Reassigned by both swichState and switchTime, so once onCreate has finished it refers to the
     * "time" file.
     */
    private SharedPreferences preferences;
    /**
     * Last hour and minute reported by the picker listener; both stay 0 until the user changes the
     * time.
     */
    private int Hourint;
    private int Minint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);

        // Order matters here: initData must set mPickerTime before switchTime uses it, and
        // swichState must set mSwitchtSel before warn can read it.
        initUI();
        initData();
        swichState();
        switchTime();

    }

    private void initUI() {
        mBtmBack = findViewById(R.id.remind_back);
    }

    private void initData() {
        mBtmBack.setOnClickListener(this);
        mPickerTime = findViewById(R.id.select_time);
    }

    /**
     * Only the back button is registered with this listener, so a click here means leaving the
     * screen through warn.
     */
    @Override
    public void onClick(View v) {

        warn();

    }

    //设置Switch的开启和关闭状态
    private void swichState() {
        mSwitchtSel = findViewById(R.id.remind_switch);
        preferences = getSharedPreferences("switch", Context.MODE_PRIVATE);

        //恢复上次保存的开关状态
        if (preferences != null) {
            boolean flag = preferences.getBoolean("flag", false);
            mSwitchtSel.setChecked(flag);
        }

    }

    //设置提醒的时间
    public void switchTime() {
        preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        //获取上次设置提醒的时间，如果没有，则默认设置提醒时间为00：00
        int hour = preferences.getInt("Hour", 0);
        int min = preferences.getInt("Min", 0);
        mPickerTime.setHour(hour);
        mPickerTime.setMinute(min);

        Calendar date = Calendar.getInstance();
        String year = String.valueOf(date.get(Calendar.YEAR));
        String month = String.valueOf(date.get(Calendar.MONTH) + 1);
        String day = String.valueOf(date.get(Calendar.DATE));

        // The numbers are not zero-padded. For example, on day 5 of month 3 with 7:05 picked, the
        // string reads year-3-5 7:5:00. The parse still works because SimpleDateFormat ignores the
        // pattern width for numeric fields that are separated by delimiters, and the result is
        // read in the device's default time zone.
        String stringdate1 = year + "-" + month + "-" + day + " " + mPickerTime.getHour() + ":" + mPickerTime.getMinute() + ":" + "00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Log.i("time", year + "-" + month + "-" + day + " " + Hourint + ":" + Minint + ":" + "00");

        Date date1 = null;
        try {
            date1 = sdf.parse(stringdate1);
            if (date1 != null) {
                mTimeStamp = date1.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mPickerTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);//阻止子控件获取焦点
        mPickerTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // Runs on each change. The time is saved at once, whether or not the switch is on, and
            // mTimeStamp is rebuilt from the current date the same way as in switchTime, so warn
            // uses the latest choice.
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
//                保存TimePicker时间选择器设置的时间
                SharedPreferences.Editor editor = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
                editor.putInt("Hour", hourOfDay);
                editor.putInt("Min", minute);
                editor.apply();

                Log.i("time", "onTimeChanged: " + hourOfDay + minute);

                Hourint = hourOfDay;
                Minint = minute;

                Log.i("time", "Int" + Hourint + Minint);

                Calendar date2 = Calendar.getInstance();
                String year = String.valueOf(date2.get(Calendar.YEAR));
                String month = String.valueOf(date2.get(Calendar.MONTH) + 1);
                String day = String.valueOf(date2.get(Calendar.DATE));

                String stringdate1 = year + "-" + month + "-" + day + " " + Hourint + ":" + Minint + ":" + "00";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Log.i("time", year + "-" + month + "-" + day + " " + Hourint + ":" + Minint + ":" + "00");

                Date date1 = null;
                try {
                    date1 = sdf.parse(stringdate1);
                    if (date1 != null) {
                        mTimeStamp = date1.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        warn();
    }

    /**
     * The stored flag is what swichState restores next time. Both branches first call
     * deleteCalendarEvent with the heart-rate title, and only the on branch then adds a new event.
     */
    private void warn() {

        if (mSwitchtSel.isChecked()) {
            SharedPreferences preferences1 = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences1.edit();
            editor.putBoolean("flag", true);
            editor.apply();
            //删除旧的并添加新的日历提醒事件
            CalendarReminderUtils.deleteCalendarEvent(RemindActivity.this, getString(R.string.heartrate));
            // Given the same title as the delete call above, with mTimeStamp as last computed from
            // the picker as the start time.
            CalendarReminderUtils.addCalendarEvent(RemindActivity.this, getString(R.string.heartrate), getString(R.string.start_to_open_test), mTimeStamp, 0);

            finish();
        } else {
            SharedPreferences preferences2 = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences2.edit();
            editor.putBoolean("flag", false);
            editor.apply();
            //删除上次的日历提醒事件
            CalendarReminderUtils.deleteCalendarEvent(RemindActivity.this, getString(R.string.heartrate));
            finish();
        }
    }
}
