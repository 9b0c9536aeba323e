/*
 * Shows a guide screen naming this app, on which a sideways swipe across the lock button stores
 * camouflage type 1, starts the app lock service and closes the screen. The toolbar arrow, the
 * back and home keys and a successful swipe all exit through closeScreen, so the exit animation is
 * the same each way. An ACTION_DOWN outside the window is caught in onTouchEvent before the base
 * class sees it.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.fileguard.AppInfoUtils;
import app.fileguard.ToastThrottle;

import com.bradarix.applock.binding.ExceptionBinding;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;

public class ExceptionActivity extends BaseActivity {
	private ExceptionBinding binding;
	private TextView appText;
	private Button lockButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ExceptionBinding.inflate(getLayoutInflater());
		setContentView(binding.getRootView());
		setStatusBarColor(R.color.exception_status_bar);

		initToolbar();
		setupLockButton();
	}

	private void initToolbar() {
		Toolbar toolbar = binding.toolbar;
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}

	private void setupLockButton() {
		appText = (TextView) activity.findViewById(R.id.exception_app_text);
		String tipText = resources.getString(R.string.exception_guide_text2);
		// The guide string is a format pattern whose placeholder receives this app's own label,
		// looked up from its package name.
		appText.setText(String.format(tipText, AppInfoUtils.getAppName(context, context.getPackageName())));
		lockButton = (Button) activity.findViewById(R.id.exception_lock_btn);
		lockButton.setOnTouchListener(new View.OnTouchListener() {

			// Kept per listener between ACTION_DOWN and ACTION_UP; only the horizontal distance
			// counts, so vertical movement is ignored.
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// a swipe over more than two thirds of the button turns the feature on
					float offset = event.getX() - downX;
					// Integer arithmetic: a 300-pixel button gives 300 * 2 / 3 = 200, so the
					// finger must lift more than 200 pixels right of where it went down; a short
					// or leftward swipe returns false and the button handles the event as usual.
					if (offset > v.getWidth() * 2 / 3) {
						ToastThrottle.showToast(context, R.string.open_feature);
						preferences.putInt(PrefKeys.camouflageTypeKey(), 1);
						LockHelper.startAppLockService(context);
						closeScreen();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeScreen();
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			closeScreen();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void closeScreen() {
		// overridePendingTransition must follow finish directly so the right-slide animation
		// replaces the default exit transition.
		activity.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// An outside ACTION_DOWN is consumed here and never reaches the base handler; every other
		// event is passed through.
		if (action == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutsideTouch(Activity activity, MotionEvent event) {
		int viewHeight;
		int viewWidth;
		int listenerMargin;

		int x = (int) event.getX();
		int y = (int) event.getY();
		// The scaled touch slop widens the window bounds on every side, so a touch up to that many
		// pixels beyond an edge still counts as inside.
		listenerMargin = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		viewWidth = decorView.getWidth();
		viewHeight = decorView.getHeight();
		return (x < -listenerMargin || y < -listenerMargin || x > (viewWidth + listenerMargin)
				|| y > (viewHeight + listenerMargin));
	}
}
