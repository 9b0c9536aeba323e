/*
 * Drives AppUnLockActivity with the real lock service started and bound around each test, and
 * checks what a right, wrong, fake or fingerprint entry starts and what it writes to Prefs.
 * lockedApp() opens the screen for another app's package and class, and a null intent opens it for
 * this app's own lock. A wrong count is kept in Prefs under wrongNum and survives reopening the
 * screen. A fourth wrong PIN in a row starts WaitActivity; the time lock never punishes.
 */
package com.bradarix.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.bradarix.applock.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The unlock screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UnlockScreenTest {
	/**
	 * Passed in as the locked app; assertExtras checks that later screens carry both on.
	 */
	private static final String PKG = "com.example.mail";
	private static final String CLS = "com.example.mail.Inbox";

	private static Intent lockedApp() {
		return new Intent(RuntimeEnvironment.getApplication(), AppUnLockActivity.class)
				.putExtra("PackageName", PKG).putExtra("ClassName", CLS);
	}

	private ServiceController<LockServiceSupport.LockServiceProbe> service;

	/** The unlock screen binds the real lock service. */
	@Before
	public void startService() {
		service = LockServiceSupport.startBoundService();
	}

	@After
	public void stopService() {
		// Destroyed after each test so no later test sees this service.
		service.destroy();
	}

	private static AppUnLockActivity open(Intent intent) {
		return start(AppUnLockActivity.class, intent).get();
	}

	private static void pin(AppUnLockActivity a, String digits) {
		typePin(a.findViewById(R.id.layout_pin_dot), digits);
	}

	/**
	 * Type 2 is the PIN lock.
	 */
	private static void usePin(String pin) {
		prefs().put(PrefKeys.setPwdTypeKey(), 2);
		prefs().put(PrefKeys.digitalKey(), pin);
	}

	@Test
	public void selfLockOpensMainWithTheRightPatternOrPin() {
		prefs().put(PrefKeys.setPwdTypeKey(), 1);
		// Cells 1, 4, 7, 8 and 9 drawn in order match this pattern; the self lock then starts the
		// main screen with IsItself set to 1.
		prefs().put(PrefKeys.graphicPwdKey(), "14789");
		AppUnLockActivity a = open(null);
		assertEquals(View.GONE, a.findViewById(R.id.layout_pin_dot).getVisibility());
		drawPattern((LockPatternView) a.findViewById(R.id.lock_pattern_view_first), 1, 4, 7, 8, 9);
		Intent main = nextStartedOf(LockMainActivity.class);
		assertNotNull(main);
		assertEquals(1, main.getIntExtra("IsItself", 0));

		usePin("1357");
		pin(open(null), "1357");
		assertStarted(LockMainActivity.class);
	}

	@Test
	public void lockedAppIsLetThroughByTheServiceAndTheRelockTimeIsRecorded() throws Exception {
		usePin("1357");
		// A three minute relock delay, so a correct unlock records the time it happened.
		prefs().put(PrefKeys.delayExcessKey(), PrefKeys.ExcessDelay.TIME_3_MIN.ordinal());
		Intent lock = LockServiceSupport.lockInFront(service.get(), PKG);
		// The threads are captured before the screen opens; joining only the new ones waits for
		// the service work that resume starts.
		Set<Thread> before = LockServiceSupport.threads();
		AppUnLockActivity a = open(lock);
		LockServiceSupport.joinNewThreads(before); // the screen's resume first has the service lock all
		pin(a, "1357");
		// The recorded time must fall within five seconds of now.
		assertEquals(System.currentTimeMillis(), prefs().getLong(PrefKeys.excessCurTimeKey(), 0L), 5000);
		assertTrue(a.isFinishing());
		// Unlocking another app finishes the screen and does not open the main screen.
		assertNull(nextStartedOf(LockMainActivity.class));
		prefs().put(PrefKeys.excessCurTimeKey(), 0L); // no delay left: only the unlock holds the lock screen back
		service.get().assertHeldBack();
	}

	@Test
	public void pinLockWithTheTimeSwitchOnTakesTheCurrentTimeInsteadOfThePin() {
		usePin("9999");
		// The time option is switched on through the settings row, as a user would.
		SettingActivity settings = start(SettingActivity.class, null).get();
		settings.findViewById(R.id.setting_time_layout).performClick();
		AppUnLockActivity a = open(null);
		// The stored PIN no longer opens anything; typeClock(false) enters the current time
		// instead.
		pin(a, "9999");
		assertNull(nextStartedOf(LockMainActivity.class));
		typeClock(a.findViewById(R.id.layout_pin_dot), false);
		assertStarted(LockMainActivity.class);
	}

	@Test
	public void fourthWrongEntryInARowStartsThePunishment() {
		usePin("1357");
		// Starting from two earlier misses, one wrong PIN then the right one sets the count back
		// to 0 with no punishment.
		prefs().put("wrongNum", 2);
		AppUnLockActivity a = open(lockedApp());
		pin(a, "0000");
		pin(a, "1357");
		assertEquals(0, prefs().get("wrongNum", -1));
		assertNull(nextStartedOf(WaitActivity.class));

		a = open(lockedApp());
		// Three misses from a count of 0 are not yet enough.
		for (int i = 0; i < 3; i++) {
			pin(a, "0000");
		}
		assertNull(nextStartedOf(WaitActivity.class));
		a = open(lockedApp()); // the user goes back and opens the app again: the count stays
		long before = System.currentTimeMillis() / 1000;
		pin(a, "0000");
		// The punishment time is stored in seconds, so it must lie between the two second readings
		// taken around the fourth miss.
		long punished = prefs().getLong("punishmentTime", 0L);
		assertTrue(before <= punished && punished <= System.currentTimeMillis() / 1000);
		Intent wait = nextStartedOf(WaitActivity.class);
		assertNotNull(wait);
		assertExtras(wait, PKG, CLS);
		assertTrue(prefs().get("isPunishment", false));
		assertEquals(4, prefs().get("wrongNum", 0));

		// While the punishment lasts, opening the screen again goes straight to WaitActivity.
		open(lockedApp());
		assertExtras(nextStartedOf(WaitActivity.class), PKG, CLS);
	}

	@Test
	public void timeLockExpectsTheClockNormalOrReversedAndNeverPunishes() {
		usePin("1357");
		prefs().put(PrefKeys.setPwdTypeKey(), 3);
		prefs().put(PrefKeys.timePwdKey(), true);
		AppUnLockActivity a = open(null);
		View keypad = a.findViewById(R.id.layout_pin_dot);
		// Without the random option the keypad shows 1 to 9 then 0 in order.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), keyLabels(keypad));
		// Five misses on the time lock start no punishment.
		for (int i = 0; i < 5; i++) {
			pin(a, "9999");
		}
		assertNull(nextStartedOf(WaitActivity.class));
		typeClock(keypad, false);
		assertStarted(LockMainActivity.class);

		prefs().put(PrefKeys.reversePwsKey(), true);
		prefs().put(PrefKeys.randomKeyboardKey(), true);
		a = open(null);
		keypad = a.findViewById(R.id.layout_pin_dot);
		// The random keypad holds the same ten digits in another order.
		List<String> labels = keyLabels(keypad);
		assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")),
				new HashSet<>(labels));
		assertNotEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), labels);
		String now = clock("HHmm");
		// With the reverse option, the clock typed forward fails unless it reads the same both
		// ways; 1221 would match either way, so the check is skipped for it.
		if (!new StringBuilder(now).reverse().toString().equals(now)) {
			pin(a, now);
			assertNull(nextStartedOf(LockMainActivity.class));
		}
		typeClock(keypad, true);
		assertStarted(LockMainActivity.class);
	}

	@Test
	public void fakePasswordOpensTheExceptScreenOnlyInMaskMode() {
		usePin("1357");
		prefs().put(PrefKeys.camouflagePwdKey(), "2468");
		// Fake password type 1 does not open the except screen.
		prefs().put(PrefKeys.camouflageTypeKey(), 1);
		prefs().put("wrongNum", 2);
		pin(open(lockedApp()), "2468");
		assertNull(nextStartedOf(LockExceptActivity.class));

		// Type 2 opens it for the locked package, finishes the unlock screen and resets the wrong
		// count from 2 to 0.
		prefs().put(PrefKeys.camouflageTypeKey(), 2);
		AppUnLockActivity a = open(lockedApp());
		pin(a, "2468");
		Intent except = nextStartedOf(LockExceptActivity.class);
		assertNotNull(except);
		assertEquals(PKG, except.getStringExtra("PackageName"));
		assertTrue(a.isFinishing());
		assertEquals(0, prefs().get("wrongNum", -1));
	}

	@Test
	public void forgotItemAsksTheQuestionAndOpensTheLockChoice() {
		usePin("1357");
		prefs().put(PrefKeys.protectPwdQuesKey(), "Pet?");
		prefs().put(PrefKeys.protectPwdContentKey(), "cat");
		AppUnLockActivity a = open(lockedApp());
		clickMenu(a, R.id.menu_forget);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Pet?", ((android.widget.TextView) dialog.findViewById(R.id.security_question)).getText().toString());
		EditText answer = (EditText) dialog.findViewById(R.id.pwd_edit_text);

		// The answer is compared case by case, so Cat is refused with a toast and the dialog stays
		// open.
		answer.setText("Cat");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(string(R.string.unlock_dialog_security_err), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(nextStartedOf(LockChoiceActivity.class));

		answer.setText("cat");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The right answer opens the lock choice, naming this screen as the caller and carrying
		// the locked app on, and it closes the dialog.
		Intent choice = nextStartedOf(LockChoiceActivity.class);
		assertNotNull(choice);
		assertEquals(AppUnLockActivity.class.getSimpleName(),
				choice.getStringExtra(LockChoiceActivity.class.getSimpleName()));
		assertExtras(choice, PKG, CLS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void matchingFingerUnlocksLikeTheRightPasswordAndTheReaderStopsWithTheScreen() {
		usePin("1357");
		prefs().put(PrefKeys.fingerPrintKey(), true);
		FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.FINGERPRINT_SERVICE);
		ShadowFingerprintManager finger = Shadow.extract(fm);
		finger.setIsHardwareDetected(true);
		// One enrolled finger on detected hardware, with the fingerprint option on, so the screen
		// starts listening when it opens.
		finger.setDefaultFingerprints(1);
		ActivityController<AppUnLockActivity> c = start(AppUnLockActivity.class, null);
		AppUnLockActivity a = c.get();
		assertNull(nextStartedOf(LockMainActivity.class));
		finger.authenticationSucceeds();
		idle(0);
		assertStarted(LockMainActivity.class);
		assertTrue(a.isFinishing());

		c = start(AppUnLockActivity.class, null);
		pin(c.get(), "1357");
		// This screen is unlocked by PIN and then destroyed.
		c.pause().stop().destroy();
		try {
			// The shadow throws IllegalStateException when no authentication is pending, so the
			// throw shows the screen stopped listening when it closed.
			finger.authenticationSucceeds();
			fail("the reader still listens for the closed screen");
		} catch (IllegalStateException stopped) {
			// no identification is left running
		}
	}
}
