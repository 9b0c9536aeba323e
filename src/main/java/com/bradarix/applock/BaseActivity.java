/*
 * Base for the app's screens. onCreate fills the shared context, activity, resources and
 * preferences fields, registers the activity with LockApplication and sets the status bar color.
 * Every screen except AppUnLockActivity and LockExceptActivity also registers a
 * ScreenStateMonitor. When the screen turns off, that monitor sends the user home and finishes all
 * tracked activities. onDestroy unregisters the monitor.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.fileguard.Prefs;

import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.ScreenStateMonitor;
import com.bradarix.applock.util.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected Activity activity;
    protected Resources resources;
    protected Prefs preferences;

    private ScreenStateMonitor screenStateMonitor;

    /**
     * finish comes first, and overridePendingTransition then sets the close animation for that
     * finish.
     */
    public void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    public void setStatusBarColor(int resId) {
        // Converts the color resource through LockHelper before applying it, so context must
        // already be set.
        StatusBarUtils.setColor(this, LockHelper.getColorCompat(context, resId));
    }

    private void initScreenStateMonitor() {
        // The two lock screens never get a monitor, so turning the screen off does not close them.
        // screenStateMonitor stays null for them.
        if (this instanceof AppUnLockActivity || this instanceof LockExceptActivity)
            return;
        screenStateMonitor = new ScreenStateMonitor(context);
        screenStateMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOff() {
                LockHelper.goToHome(context);
                LockApplication.getInstance().finishActivities();
            }

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onUserPresent() {
            }
        });
    }

    private void initBaseFields(){
        // Runs before initScreenStateMonitor and setStatusBarColor, which both use context.
        context = this;
        activity = this;
        resources = getResources();
        preferences = Prefs.getInstance(context);
        // The registered activities are the ones finishActivities closes when the screen turns off
        // or an unlock screen opens.
        LockApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseFields();
        initScreenStateMonitor();
        setStatusBarColor(R.color.first_set_status_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null for the lock screens, which skipped registration.
        if (screenStateMonitor != null) {
            screenStateMonitor.unregister();
        }
    }

}
