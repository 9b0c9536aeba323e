/*
 * Shows the splash layout with a white status bar, then after 1.5 seconds opens MainActivity and
 * finishes itself. The delayed jump is posted on splashHandler, its pending callbacks are dropped
 * in onDestroy, and the back key is swallowed in the meantime.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.bradarix.applock.util.LockHelper;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 页面跳转
     */

    private void goToMain() {
        //Goto Main
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        LockHelper.addFlagsForPermission(intent);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so backing out of the main screen does
        // not land here again.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //初始化
        scheduleGoToMain();
        setStatusBarColor(android.R.color.white);
    }

    private void scheduleGoToMain() {
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 1500);
    }


    @Override
    protected void onDestroy() {
        // Drops the pending jump, so an activity destroyed within 1.5 seconds does not still
        // launch the main screen.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the splash open until the jump.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
