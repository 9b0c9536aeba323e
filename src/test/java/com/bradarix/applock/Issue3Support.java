package com.bradarix.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.fileguard.Prefs;

import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.view.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the password screens of issue 3 the way a user does. */
final class Issue3Support {

	private Issue3Support() {
	}

	static Prefs prefs() {
		return Prefs.getInstance(RuntimeEnvironment.getApplication());
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int starts;

	/** Each start moves the clock past all earlier ones: the toast throttle keeps no old toast. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ShadowSystemClock.advanceBy(Duration.ofHours(++starts));
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		idle(0);
		return c;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent nextStartedOf(Class<?> type) {
		Intent i;
		while ((i = nextStarted()) != null) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	static void assertStarted(Class<?> type) {
		assertNotNull(type.getSimpleName() + " not started", nextStartedOf(type));
	}

	/** Draws the pattern of cell numbers 1..9 (row by row) on the view with real touch events. */
	static void drawPattern(LockPatternView view, int... cells) {
		idle(600);
		int w = view.getWidth();
		int h = view.getHeight();
		assertTrue("pattern view not laid out", w > 0 && h > 0);
		view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		for (int n = 0; n < cells.length; n++) {
			int i = (cells[n] - 1) / 3;
			int j = (cells[n] - 1) % 3;
			float x = w / 3 * j + w / 3 / 2;
			float y = h / 3 * i + h / 3 / 2;
			int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			if (n == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle(0);
	}

	private static final int[] KEYS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
			R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

	/** Taps the keys labelled with the digits, inside the given keypad area. */
	static void typePin(View keypad, String digits) {
		idle(600);
		for (char d : digits.toCharArray()) {
			View key = null;
			for (int id : KEYS) {
				TextView k = (TextView) keypad.findViewById(id);
				if (k.getText().toString().equals(String.valueOf(d))) {
					key = k;
				}
			}
			assertNotNull("no key " + d, key);
			assertTrue(key.performClick());
		}
		idle(0);
	}

	static String clock(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Types the wall-clock HHmm (reversed if asked), again if the minute turned meanwhile; returns it. */
	static String typeClock(View keypad, boolean reversed) {
		String t;
		do {
			t = clock("HHmm");
			typePin(keypad, reversed ? new StringBuilder(t).reverse().toString() : t);
		} while (!t.equals(clock("HHmm")));
		return t;
	}

	static List<String> keyLabels(View keypad) {
		List<String> labels = new ArrayList<>();
		for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
				R.id.tv_8, R.id.tv_9, R.id.tv_0}) {
			labels.add(((TextView) keypad.findViewById(id)).getText().toString());
		}
		return labels;
	}

	/** Picks a visible item of the toolbar's menu. */
	static void clickMenu(Activity activity, int itemId) {
		idle(0);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		MenuItem item = toolbar.getMenu().findItem(itemId);
		assertNotNull("menu item missing", item);
		assertTrue("menu item hidden", item.isVisible());
		toolbar.getMenu().performIdentifierAction(itemId, 0);
		idle(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The lock service that AppUnLockActivity binds; records the packages let through. */
	static final class LockServiceRecorder extends ILockService.Stub {
		final List<String> checked = new ArrayList<>();

		static LockServiceRecorder bind() {
			LockServiceRecorder r = new LockServiceRecorder();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), AppLockService.class), r);
			return r;
		}

		@Override public void addPackage(String p) { }
		@Override public void removePackage(String p) { }
		@Override public void checkPackage(String p) { checked.add(p); }
		@Override public void setMode(int m) { }
		@Override public void setTimeout(int t) { }
		@Override public void setEnabled(boolean s) { }
		@Override public void lockAll() { }
		@Override public void unlockAll() { }
	}

	static void assertExtras(Intent intent, String pkg, String cls) {
		assertEquals(pkg, intent.getStringExtra("PackageName"));
		assertEquals(cls, intent.getStringExtra("ClassName"));
	}
}
