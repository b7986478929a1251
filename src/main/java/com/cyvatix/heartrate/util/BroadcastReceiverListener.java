/*
 * Turns system broadcasts for screen on, screen off, unlock and the Home key into calls on one
 * ScreenStateListener. start stores the listener and then registers the receiver on the given
 * context, and unregisterBroadcastReceiver removes it; calls must come in that order, since
 * unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.cyvatix.heartrate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕监听: screen on/off, user present (unlocked) and the Home key.
 */
public class BroadcastReceiverListener {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private final Context mContext;
    private ScreenStateListener mScreenStateListener;

    /**
     * A close-system-dialogs broadcast counts only when its reason extra is "homekey"; any other
     * reason is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                    && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                mScreenStateListener.onHome();
            }
        }
    };

    public BroadcastReceiverListener(Context context) {
        mContext = context;
    }

    public void start(ScreenStateListener listener) {
        // The listener is set before registering, so no broadcast can reach the receiver while it
        // is still null.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

        void onHome();
    }
}
