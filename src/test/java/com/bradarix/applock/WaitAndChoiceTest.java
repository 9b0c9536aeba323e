/*
 * Robolectric tests of WaitActivity and LockChoiceActivity, driven through UserSteps with Prefs
 * seeded beforehand. withTarget builds the starting intent with the locked app's package and class
 * and the caller's simple name. Each test then checks that the return to AppUnLockActivity carries
 * those package and class extras. punish seeds the stored punishment state that WaitActivity
 * reads. The choice tests type or draw a new password twice and check what Prefs hold afterwards.
 */
package com.bradarix.applock;

import android.content.Intent;

import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static com.bradarix.applock.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WaitActivity and LockChoiceActivity. */
@RunWith(RobolectricTestRunner.class)
public class WaitAndChoiceTest {
	private static final String PKG = "com.example.mail";
	private static final String CLS = "com.example.mail.Inbox";

	/**
	 * The caller goes under the key "LockChoiceActivity"; the wait tests pass null.
	 */
	private static Intent withTarget(Class<?> type, String caller) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("PackageName", PKG)
				.putExtra("ClassName", CLS).putExtra(LockChoiceActivity.class.getSimpleName(), caller);
	}

	private static void punish(int wrongNum, long secondsAgo) {
		prefs().put("isPunishment", true);
		prefs().put("wrongNum", wrongNum);
		// Stored in epoch seconds, secondsAgo in the past.
		prefs().put("punishmentTime", System.currentTimeMillis() / 1000 - secondsAgo);
	}

	@Test
	public void waitShowsTheWrongCountAndTheCountdownLeft() {
		// the tenth wrong entry waits a day; 1:09:05 of it is left
		punish(10, 86400 - 4145);
		ActivityController<WaitActivity> c = Robolectric
				.buildActivity(WaitActivity.class, withTarget(WaitActivity.class, null)).setup();
		idle(0);
		WaitActivity a = c.get();
		assertEquals(string(R.string.error_num_txt1) + " 10 " + string(R.string.error_num_txt2),
				text(a, R.id.wait_title));
		String left = text(a, R.id.wait_subtitle2);
		assertTrue(left, left.matches("1:0\\d:\\d\\d"));
		// "1:09:05" gives substring(2,4) = "09" and substring(5) = "05", so 3600 + 540 + 5 = 4145
		// seconds. Time passing during the test can only lower the value, hence the range check.
		int seconds = 3600 + Integer.parseInt(left.substring(2, 4)) * 60 + Integer.parseInt(left.substring(5));
		assertTrue(left, seconds <= 4145 && seconds > 3600);
		// Nothing is started while time is still left.
		assertNull(nextStarted());
		c.pause().stop().destroy();
	}

	@Test
	public void waitReturnsToTheUnlockScreenWithTheSameExtrasOnceServed() {
		// Four wrong entries 11 seconds ago: the wait is already over. The screen returns to
		// unlock, clears the punishment flag and keeps the count at 4.
		punish(4, 11);
		WaitActivity a = Robolectric.buildActivity(WaitActivity.class, withTarget(WaitActivity.class, null))
				.setup().get();
		Intent back = nextStartedOf(AppUnLockActivity.class);
		assertNotNull(back);
		assertExtras(back, PKG, CLS);
		assertTrue(a.isFinishing());
		assertFalse(prefs().get("isPunishment", true));
		assertEquals(4, prefs().get("wrongNum", 0));

		// A day and one second after the tenth wrong entry, the count is reset to 0.
		punish(10, 86401);
		Robolectric.buildActivity(WaitActivity.class, withTarget(WaitActivity.class, null)).setup();
		assertEquals(0, prefs().get("wrongNum", -1));

		punish(11, 0); // past the table: no wait at all
		Robolectric.buildActivity(WaitActivity.class, withTarget(WaitActivity.class, null)).setup();
		assertExtras(nextStartedOf(AppUnLockActivity.class), PKG, CLS);
		assertEquals(0, prefs().get("wrongNum", -1));
	}

	@Test
	public void waitCountdownGoesOnWhenTheUserComesBack() throws InterruptedException {
		punish(4, 8);
		ActivityController<WaitActivity> c = Robolectric
				.buildActivity(WaitActivity.class, withTarget(WaitActivity.class, null)).setup();
		// A full stop and restart in the middle of the 8-seconds-ago wait.
		c.pause().stop().restart().start().resume();
		Intent back = null;
		// Real time passes through sleep while idle(0) runs what has become due. The test gives up
		// after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; back == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			idle(0);
			back = nextStartedOf(AppUnLockActivity.class);
		}
		assertExtras(back, PKG, CLS);
		assertNull(nextStartedOf(AppUnLockActivity.class)); // one countdown, one return
	}

	@Test
	public void choiceTakesANewPatternTwiceAndKeepsAnotherFakePassword() {
		// Type 1 is the pattern lock; a camouflage of type 2 with its own password is already
		// stored.
		prefs().put(PrefKeys.setPwdTypeKey(), 1);
		prefs().put(PrefKeys.camouflageTypeKey(), 2);
		prefs().put(PrefKeys.camouflagePwdKey(), "2468");
		LockChoiceActivity a = start(LockChoiceActivity.class,
				withTarget(LockChoiceActivity.class, AppUnLockActivity.class.getSimpleName())).get();
		LockPatternView first = (LockPatternView) a.findViewById(R.id.lock_pattern_view_first);
		// A three-cell pattern keeps the first view with the redraw tip. The five-cell pattern
		// moves on to the confirm tip.
		drawPattern(first, 1, 4, 7);
		assertEquals(string(R.string.choice_reset_pattern), text(a, R.id.choice_tip_text));
		drawPattern(first, 1, 4, 7, 8, 9);
		assertEquals(string(R.string.choice_reset_pattern_sure), text(a, R.id.choice_tip_text));
		LockPatternView second = (LockPatternView) a.findViewById(R.id.lock_pattern_view_second);
		drawPattern(second, 1, 4, 7, 8);
		// A second pattern that differs from the first saves nothing.
		assertEquals("", prefs().get(PrefKeys.graphicPwdKey(), ""));
		drawPattern(second, 1, 4, 7, 8, 9);
		// Saved as the drawn cell numbers in order. The lock type and the camouflage stay as they
		// were.
		assertEquals("14789", prefs().get(PrefKeys.graphicPwdKey(), ""));
		assertEquals(1, prefs().get(PrefKeys.setPwdTypeKey(), 0));
		assertEquals(2, prefs().get(PrefKeys.camouflageTypeKey(), 0));
		assertExtras(nextStartedOf(AppUnLockActivity.class), PKG, CLS);
	}

	@Test
	public void choiceTakesANewPinTwiceAndResetsAnEqualFakePassword() {
		// Type 2 is the PIN lock, with a fake password that the new PIN will equal.
		prefs().put(PrefKeys.setPwdTypeKey(), 2);
		prefs().put(PrefKeys.digitalKey(), "1357");
		prefs().put(PrefKeys.camouflageTypeKey(), 2);
		prefs().put(PrefKeys.camouflagePwdKey(), "2468");
		LockChoiceActivity a = start(LockChoiceActivity.class,
				withTarget(LockChoiceActivity.class, AppUnLockActivity.class.getSimpleName())).get();
		typePin(a.findViewById(R.id.set_first_pin_layout), "2468");
		typePin(a.findViewById(R.id.set_second_pin_layout), "2469");
		// A mismatched second PIN leaves the old one in place.
		assertEquals("1357", prefs().get(PrefKeys.digitalKey(), ""));
		typePin(a.findViewById(R.id.set_second_pin_layout), "2468");
		assertEquals("2468", prefs().get(PrefKeys.digitalKey(), ""));
		// A new PIN equal to the fake password sets the camouflage type to 0 and shows the reset
		// toast.
		assertEquals(0, prefs().get(PrefKeys.camouflageTypeKey(), -1));
		assertEquals(string(R.string.choice_reset_mask), ShadowToast.getTextOfLatestToast());
		assertExtras(nextStartedOf(AppUnLockActivity.class), PKG, CLS);

		// A WaitActivity caller still leads back to the unlock screen.
		a = start(LockChoiceActivity.class, withTarget(LockChoiceActivity.class, WaitActivity.class.getSimpleName())).get();
		typePin(a.findViewById(R.id.set_first_pin_layout), "8642");
		typePin(a.findViewById(R.id.set_second_pin_layout), "8642");
		assertEquals("8642", prefs().get(PrefKeys.digitalKey(), ""));
		assertExtras(nextStartedOf(AppUnLockActivity.class), PKG, CLS);
	}

	@Test
	public void choiceSetsTheTimeLockOnlyWithTheCurrentTime() {
		prefs().put(PrefKeys.setPwdTypeKey(), 2);
		Intent fromSetting = withTarget(LockChoiceActivity.class, SettingActivity.class.getSimpleName())
				.putExtra(PrefKeys.setPwdTypeKey(), 3);
		LockChoiceActivity a = start(LockChoiceActivity.class, fromSetting).get();
		String now;
		String shown;
		// 9999 can never be the current HHmm, so it is refused. The loop retypes if the minute
		// turned, keeping the expected tip text in step with the time the screen saw.
		do {
			now = clock("HHmm");
			shown = clock("HH:mm");
			typePin(a.findViewById(R.id.set_first_pin_layout), "9999");
		} while (!now.equals(clock("HHmm")));
		assertEquals(string(R.string.Setting_lock_time_tips2, shown, now), text(a, R.id.choice_tip_text));
		// The refusal leaves the time-lock flag off.
		assertFalse(prefs().get(PrefKeys.timePwdKey(), false));

		// Typing the current time sets type 3, turns the flag on and finishes the screen.
		typeClock(a.findViewById(R.id.set_first_pin_layout), false);
		assertEquals(3, prefs().get(PrefKeys.setPwdTypeKey(), 0));
		assertTrue(prefs().get(PrefKeys.timePwdKey(), false));
		assertTrue(a.isFinishing());
	}
}
