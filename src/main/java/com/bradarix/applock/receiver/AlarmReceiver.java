/*
 * Starts the lock service through LockHelper whenever this receiver's broadcast arrives. The start
 * runs on a fresh thread so that onReceive returns at once.
 */
package com.bradarix.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradarix.applock.util.LockHelper;

public class AlarmReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Kept in a field because the worker thread below reads it after onReceive has returned.
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockHelper.startAppLockService(AlarmReceiver.this.context);
            }
        }).start();
    }

}
