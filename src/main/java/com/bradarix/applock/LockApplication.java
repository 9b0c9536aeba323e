/*
 * Keeps a list of open activities, newest first, and finishes all of them when the system reports
 * that the home key or recent-apps button closed the system dialogs. onCreate registers that
 * receiver and stores the application context in a static field for use elsewhere.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.fileguard.Log;
import app.fileguard.SdkManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.ads.MobileAds;

import java.util.LinkedList;
import java.util.List;

public class LockApplication extends Application {
	public static Context appContext;

	/**
	 * Index 0 holds the most recently added activity; every access goes through a synchronized
	 * method.
	 */
	private List<Activity> activityStack = new LinkedList<>();
	private static LockApplication instance;
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String SYSTEM_DIALOG_REASON_KEY = "reason";
		String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The reason extra separates home and recent-apps presses from other dialog
				// closes, which are ignored.
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)
						|| TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					LockApplication.getInstance().finishActivities();
				}
			}
		}
	};

	public static LockApplication getInstance() {
		// Creates an instance on the first call if none is set and returns that same object on
		// later calls.
		if (null == instance) {
			instance = new LockApplication();
		}
		return instance;
	}

	public synchronized void finishActivities() {
		for (Activity activity : activityStack) {
			// Null entries and activities already finishing are skipped, and the list is then
			// emptied, skipped entries included.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(0, activity);
	}

	public synchronized void removeActivity(Activity activity) {
		// Only tracked activities are removed and finished; an untracked one is left running.
		if (activityStack.contains(activity)) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.setDebug(false);
		ViewTarget.setTagId(R.id.glide_tag);

		if (Log.isDebug()) {
			SdkManager.getInstance().init(getApplicationContext());
		}

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, intentFilter);

		appContext = getApplicationContext();

		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

	}
}
