/*
 * Broadcast receiver that, on any intent it receives, shows a long toast with a fixed message and
 * does nothing else.
 */
package com.cyvatix.heartrate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context,"闹钟响了, 可以做点事情了~~",Toast.LENGTH_LONG).show();
    }
}
