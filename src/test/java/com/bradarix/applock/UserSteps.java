/*
 * Helpers that the test classes call to act on Robolectric-built screens as a user would, then run
 * the paused main looper so that posted work is done before anything is asserted. Activities are
 * built and set up through start. Touch input is made up of MotionEvents for pattern views and
 * swipes. PIN keys are found by the text they show, not by their id. Started activities are read
 * by popping intents from the application shadow's queue, so each intent can be read once only.
 */
package com.bradarix.applock;

import android.app.Activity;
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

import com.bradarix.applock.view.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens the way a user does: draws, types, taps, swipes and reads what was started. */
class UserSteps {

	static Prefs prefs() {
		return Prefs.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every task due by then; idle(0)
	 * runs only what is due now.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Runs the tasks that setup queued, so the first screen state is settled before the caller
		// looks at it.
		idle(0);
		return c;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Pops intents until one names the class. Intents for other classes are thrown away and cannot
	 * be read by later calls. Returns null once the queue is empty.
	 */
	static Intent nextStartedOf(Class<?> type) {
		Intent i;
		while ((i = nextStarted()) != null) {
			// Intents built with only an action have no component and are skipped.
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
		// Runs 600 ms of queued main-looper work before the view's size is read, so delayed work
		// the screen posted has already run.
		idle(600);
		int w = view.getWidth();
		int h = view.getHeight();
		assertTrue("pattern view not laid out", w > 0 && h > 0);
		// Draws the view once into an off-screen bitmap, so any state it builds while drawing
		// exists before the touches arrive.
		view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		for (int n = 0; n < cells.length; n++) {
			// Cell 8 gives row (8-1)/3 = 2 and column (8-1)%3 = 1. With w = h = 300 the touch is
			// at x = 100*1+50 = 150 and y = 100*2+50 = 250. w/3 and w/3/2 use integer division.
			int i = (cells[n] - 1) / 3;
			int j = (cells[n] - 1) % 3;
			float x = w / 3 * j + w / 3 / 2;
			float y = h / 3 * i + h / 3 / 2;
			// The first cell is a DOWN and the rest are MOVEs, all stamped with the same time t.
			// An UP follows the last cell at the same point, so a one-cell pattern is a DOWN then
			// an UP.
			int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			if (n == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle(0);
	}

	/**
	 * Listed in digit order. typePin still matches on each key's shown text, so the key pressed is
	 * the one whose label reads the digit.
	 */
	private static final int[] KEYS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
			R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

	/** Taps the keys labelled with the digits, inside the given keypad area. */
	static void typePin(View keypad, String digits) {
		idle(600);
		for (char d : digits.toCharArray()) {
			View key = null;
			// The scan does not stop at a match, so if two keys showed the same digit, the last
			// one in KEYS would be pressed.
			for (int id : KEYS) {
				TextView k = (TextView) keypad.findViewById(id);
				if (k.getText().toString().equals(String.valueOf(d))) {
					key = k;
				}
			}
			assertNotNull("no key " + d, key);
			// performClick returns true only when a click listener ran, so a key without a
			// listener fails here.
			assertTrue(key.performClick());
		}
		idle(0);
	}

	static String clock(String format) {
		// Uses the default locale and time zone of the JVM running the test.
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Types the wall-clock HHmm (reversed if asked), again if the minute turned meanwhile; returns it. */
	static String typeClock(View keypad, boolean reversed) {
		String t;
		// The time is read again after typing. If the minute has turned, say from 0959 to 1000,
		// the older value may no longer be accepted, so the new one is typed. With reversed set,
		// 0959 is typed as 9590.
		do {
			t = clock("HHmm");
			typePin(keypad, reversed ? new StringBuilder(t).reverse().toString() : t);
		} while (!t.equals(clock("HHmm")));
		return t;
	}

	static List<String> keyLabels(View keypad) {
		List<String> labels = new ArrayList<>();
		// Listed in keypad reading order: 1 to 9, then 0.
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
		// Runs the item's action as if it had been chosen, after checking that the item exists and
		// is visible.
		toolbar.getMenu().performIdentifierAction(itemId, 0);
		idle(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** A horizontal swipe of a finger over the view, from x0 to x1; x0 == x1 is a tap. */
	static void swipe(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten MOVEs 20 ms apart, spaced evenly. From x0 = 0 to x1 = 200 they fall at x = 20,
			// 40, ..., 200, and the UP comes at t+220.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y, 0));
		idle(0);
	}

	static void assertExtras(Intent intent, String pkg, String cls) {
		assertEquals(pkg, intent.getStringExtra("PackageName"));
		assertEquals(cls, intent.getStringExtra("ClassName"));
	}
}
