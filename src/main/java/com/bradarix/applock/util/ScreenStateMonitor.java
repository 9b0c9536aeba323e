/*
 * Turns screen-on, screen-off and user-present broadcasts into calls on one ScreenStateListener.
 * start stores the listener, registers the receiver on the given context, and then reports the
 * current screen state once, since the broadcasts arrive only on later changes. unregister must
 * follow start, because it removes the receiver registered there.
 */
package com.bradarix.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {

    private ScreenStateReceiver receiver;
    private Context context;
    private ScreenStateListener listener;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenStateReceiver();
    }

    /**
     * Forwards each matching broadcast to listener without a null check. This works because start
     * sets the listener before registering the receiver.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    /**
     * 获取 屏幕状态，并通知 监听器
     */
    private void dispatchCurrentScreenState() {
        // isScreenOn picks which single callback reports the starting state; onUserPresent is
        // never sent from here.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            if (listener != null) {
                listener.onScreenOn();
            }
        } else {
            if (listener != null) {
                listener.onScreenOff();
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 反注册 广播接收器
     * <p/>
     * 不再接受广播
     */
    public void unregister() {
        // Throws IllegalArgumentException if start has not registered the receiver on this
        // context, or if it was already unregistered.
        context.unregisterReceiver(receiver);
    }

    /**
     * The listener is set before registration so that a broadcast arriving right away finds it.
     */
    public void start(ScreenStateListener screenStateListener) {
        this.listener = screenStateListener;
        registerScreenReceiver();
        dispatchCurrentScreenState();
    }
}
