package com.bradarix.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bradarix.applock.view.LockPatternView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.fileguard.Prefs;
import app.fileguard.ToastThrottle;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps for the issue 5 and 7 screen tests: start, tap, swipe, read what was started. */
public abstract class Issue5Support {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final Prefs prefs = Prefs.getInstance(app);
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	/** The toast throttle keeps its last text in a static field, which outlives a test. */
	@Before
	public void forgetLastToast() {
		ReflectionHelpers.setStaticField(ToastThrottle.class, "lastText", null);
	}

	/** Screens subscribe to EventBus and bind the service: close them so no test sees another's. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The user leaves the screen (to the system settings, say) and comes back. */
	protected void leaveAndReturn(Activity a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) c.pause().stop().restart().start().resume();
		}
		idle();
	}

	/** Starts the screen the app asked for, as the system would. */
	protected <T extends Activity> T follow(Intent intent, Class<T> type) {
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's own clock run, so its timers fire. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void clickPopupRow(Activity a, int anchorId, int rowId) {
		a.findViewById(anchorId).performClick();
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(rowId).performClick();
		idle();
	}

	/** A horizontal swipe over the given view from x0 to x1. */
	protected static void swipe(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		idle();
	}

	/** Draws a pattern (cells 1..9, row by row) on a LockPatternView the way a finger does. */
	protected static void drawPattern(View v, String cells) {
		int[] numbers = new int[cells.length()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = cells.charAt(i) - '0';
		}
		Issue3Support.drawPattern((LockPatternView) v, numbers);
	}

	/** Types digits on the PIN keypad inside the given layout. */
	protected static void typePin(View keypad, String digits) {
		Issue3Support.typePin(keypad, digits);
	}
}
