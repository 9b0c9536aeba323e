/*
 * Shown over a locked app: tapping the lock button sends the user to the home screen, and when the
 * camouflage type is 1, a rightward swipe across the button lets them through instead. On a swipe,
 * if the no-password flag is off, the bound AppLockService is told to check the package, the
 * activity finishes and the delay state is saved; if the flag is on, AppUnLockActivity is opened
 * with the same extras. onCreate binds the service and reads the intent, onNewIntent reads a new
 * target, and onDestroy unbinds.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import app.fileguard.AppInfoUtils;
import app.fileguard.Log;
import app.fileguard.Prefs;

import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;

/**
 * Exception lock screen shown in front of a locked app.
 */
public class LockExceptActivity extends BaseActivity {
	private final String tag = LockExceptActivity.class.getSimpleName();
	private String packageName;
	private String className;
	private String appName;
	private TextView appText;
	private Button lockButton;
	private int lockMode;
	private boolean useUnlock;
	private Bundle extras;
	
    /**
     * Null until onServiceConnected and again after a disconnect; unlockAndFinish catches the
     * resulting exception, so a swipe before binding is only logged.
     */
    private ILockService lockService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			lockService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			lockService = ILockService.Stub.asInterface(service);
		}
	};

    /**
     * Init the application state which provides us
     * with the packageName, className and the app's name.
     */
	private void handleIntent(Intent intent) {
        // Re-inflates the layout on every call, so onNewIntent rebuilds the text and button for
        // the new target.
        setContentView(R.layout.activity_exception_lock);
        lockMode = Prefs.getInstance(this).get(PrefKeys.camouflageTypeKey(), 0);
        useUnlock = Prefs.getInstance(this).get(PrefKeys.noPwdLockKey(), false);

        Bundle extras = intent.getExtras();
        this.extras = extras;
        // Without extras, packageName, className and appName keep their earlier values, which are
        // null on the first call.
        if (extras != null) {
        	packageName = extras.getString("PackageName");
            className = extras.getString("ClassName");

            appName = AppInfoUtils.getAppName(context, packageName);
            Log.d(tag, "packageName = " + packageName);
            Log.d(tag, "className = "+ className);
        }

		setupLockButton();
	}

	/**
	 * True when the touch lies more than the window touch slop beyond the decor view's bounds. For
	 * example, with a slop of 16 and a width of 1080, x = 1100 counts as outside.
	 */
	private boolean isOutsideWindow(Activity activity, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		final View decorView = activity.getWindow().getDecorView();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	/**
	 * The service is told first, then the activity finishes with its exit animation, and
	 * saveLockState records the delay state last.
	 */
	private void unlockAndFinish() {
        try {
            lockService.checkPackage(packageName);
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        }

		finish();
		overridePendingTransition(0,
				R.anim.activity_out_anim);

		saveLockState();
	}
	
	private void bindServiceAndHandleIntent() {
		// Assigned before handleIntent, because setupLockButton looks up views through it.
		activity = this;
		bindService(new Intent(context, AppLockService.class),
				 serviceConnection, Context.BIND_AUTO_CREATE);
		handleIntent(getIntent());
	}

	private void setupLockButton() {
		appText = (TextView) activity.findViewById(R.id.exception_app_text);
		String format = resources.getString(R.string.exception_guide_text2);
		appText.setText(String.format(format, appName));

        lockButton = (Button) activity.findViewById(R.id.exception_lock_btn);
        
		lockButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LockHelper.goToHome(activity);
				activity.finish();
			}
		});
		// Only lock mode 1 adds the swipe; otherwise the button can only send the user home.
		if (lockMode == 1) {
			// Swiping across two thirds of the button unlocks
			lockButton.setOnTouchListener(new View.OnTouchListener() {
				private float firstx;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						firstx = event.getX();
						break;

					case MotionEvent.ACTION_UP:
						// For a button 300 wide the threshold is 300 * 2 / 3 = 200 (integer math),
						// so a release 201 or more to the right of the press unlocks. A successful
						// swipe returns true so the click does not also fire; shorter swipes
						// return false and the click goes home.
						float distance = event.getX() - firstx;
						if (distance > v.getWidth() * 2 / 3) {
							if (!useUnlock) {
								unlockAndFinish();
							} else {
								openUnlock();
							}
							return true;
						}

						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	private void saveLockState() {
        // Defaults to the EXIT_APP ordinal; SCREEN_LOCK sets a flag, and the three timed options
        // store the current time for a later comparison.
        int delay = preferences.get(PrefKeys.delayExcessKey(), PrefKeys.ExcessDelay.EXIT_APP.ordinal());
        if (delay == PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal()) {
            preferences.put(PrefKeys.delayExcessScreenKey(), true);
        }
        if (delay == PrefKeys.ExcessDelay.TIME_30_SEC.ordinal()
                || delay == PrefKeys.ExcessDelay.TIME_3_MIN.ordinal()
                || delay == PrefKeys.ExcessDelay.TIME_10_MIN.ordinal()) {
            preferences.put(PrefKeys.excessCurTimeKey(), System.currentTimeMillis());
        }
	}

	private void openUnlock() {
		Intent intent = new Intent();
		intent.setClass(activity, AppUnLockActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		LockHelper.addFlagsForPermission(intent);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_in_anim, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.exception_lock_bg_color);
        bindServiceAndHandleIntent();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			// Pairs with the bindService call made in onCreate.
			unbindService(serviceConnection);
		}	
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home send the user home and finish, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            LockHelper.goToHome(activity);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        handleIntent(intent);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event outside the window is consumed, so the superclass never sees it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideWindow(LockExceptActivity.this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
