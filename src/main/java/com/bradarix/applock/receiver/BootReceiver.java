/*
 * On boot, starts the lock service and schedules its alarm through LockHelper, both on the calling
 * thread, then logs that the service was started.
 */
package com.bradarix.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.fileguard.Log;

import com.bradarix.applock.util.LockHelper;

/**
 * 开机的广播接收器
 */
public class BootReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {

        this.context = context;

        // 启动监听服务
        LockHelper.startAppLockService(context);
        LockHelper.scheduleAlarm(this.context);
        Log.info("BootReceiver", "启动锁后台服务");

    }
}
