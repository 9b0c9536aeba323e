/*
 * Starts LockMainActivity with Robolectric and checks the tab pager with its sliding indicator
 * line, the menu's targets, the double back press that closes the screen, and when the rate dialog
 * appears. The pager's smooth scroll only advances when computeScroll is called, so frames
 * imitates display frames after each swipe or tab click. The rate dialog test starts the screen
 * three times and reads the "logintime" counter in Prefs between starts.
 */
package com.bradarix.applock;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.fileguard.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class LockMainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private LockMainActivity start() {
		LockMainActivity a = Robolectric.buildActivity(LockMainActivity.class).setup().get();
		// Runs the work posted during setup before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The frames a display would draw: the pager's smooth scroll advances on each one. */
	private static void frames(View pager) {
		// 60 frames of 16 ms, about one second, for the scroll to settle; the final idle runs
		// whatever the last frames posted.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsFollowClicksAndSwipesWithTheIndicator() {
		LockMainActivity a = start();
		ViewPager pager = a.findViewById(R.id.viewpager);
		TextView one = a.findViewById(R.id.tab1_btn);
		TextView two = a.findViewById(R.id.tab3_btn);
		View line = a.findViewById(R.id.line);
		int on = a.getResources().getColor(R.color.tab_text_p);
		int off = a.getResources().getColor(R.color.tab_text_n);
		// The line is half the pager's width, one half per tab; its translation is 0 on tab 0 and
		// width / 2 on tab 1.
		assertEquals(pager.getWidth() / 2, line.getLayoutParams().width);

		// A drag from near the right edge to x = -5 crosses almost the whole page leftwards, which
		// lands on page 1.
		UserSteps.swipe(pager, pager.getWidth() - 5, -5);
		frames(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(pager.getWidth() / 2f, line.getTranslationX(), 0.5f);
		assertEquals(on, two.getCurrentTextColor());
		assertEquals(off, one.getCurrentTextColor());

		one.performClick();
		frames(pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0f, line.getTranslationX(), 0.5f);
		assertEquals(on, one.getCurrentTextColor());
		assertEquals(off, two.getCurrentTextColor());

		two.performClick();
		frames(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(pager.getWidth() / 2f, line.getTranslationX(), 0.5f);
		assertEquals(on, two.getCurrentTextColor());
	}

	@Test
	public void menuOpensSettingsHelpAndAbout() {
		LockMainActivity a = start();
		int[] items = {R.id.menu_setup, R.id.menu_help, R.id.menu_about};
		Class<?>[] screens = {SettingActivity.class, UnLockPermissionActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			// Each item's click must start its screen, read as the oldest start not yet taken.
			shadowOf(a).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backOnceToastsAndTwiceWithinTheWindowCloses() {
		LockMainActivity a = start();
		// The same ACTION_DOWN event is sent twice; there is no ACTION_UP.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals(a.getString(R.string.exit_lock_app), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// the 1.5 s window is on the wall clock: a quick second press closes
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void rateDialogShowsOnTheSecondVisitWithUsageAccess() {
		Prefs prefs = Prefs.getInstance(app);
		// Without usage access a start leaves the counter at 0 and shows no dialog; with access
		// the first start counts 1 and shows none, the second counts 2 and shows it.
		LockServiceSupport.grantUsageAccess(false);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, prefs.get("logintime", 0));

		LockServiceSupport.grantUsageAccess(true);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertEquals(2, prefs.get("logintime", 0));
	}
}
