/*
 * Checks the first-run setup screens, each started directly through UserSteps: drawing a pattern,
 * typing a PIN and saving a security question. Pattern and PIN must each be entered twice
 * identically; a match stores the password type (1 pattern, 2 PIN), the secret and the
 * password-set flag, starts AppLockService and opens SecurityActivity. The security screen refuses
 * empty or blank parts with toasts and, when opened from settings, shows the stored pair and
 * finishes instead of opening the main screen.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.widget.EditText;

import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.bradarix.applock.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run pattern and PIN, and the security question. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunPasswordTest {

	private static void assertServiceStarted() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Checked before reading the component, so a missing start fails with this message rather
		// than a NullPointerException.
		assertNotNull("AppLockService not started", service);
		assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void firstPatternIsDrawnTwiceThenStored() {
		FirstSetPatternActivity a = start(FirstSetPatternActivity.class, null).get();
		LockPatternView first = (LockPatternView) a.findViewById(R.id.lock_pattern_view_first);

		// Three points is under the four-point minimum: only the tip text changes and the second
		// pad is not reached.
		drawPattern(first, 1, 2, 3);
		assertEquals(string(R.string.draw_less_four_point), text(a, R.id.set_pwd_tip));

		// A five-point first pattern passes; the second entry 1-2-3-6 differs from 1-2-3-6-9, so
		// the tip changes, a shake animation is attached and the set flag stays false.
		drawPattern(first, 1, 2, 3, 6, 9);
		LockPatternView second = (LockPatternView) a.findViewById(R.id.lock_pattern_view_second);
		drawPattern(second, 1, 2, 3, 6);
		assertEquals(string(R.string.need_match_patter), text(a, R.id.set_pwd_tip));
		assertFalse("no shake", shadowOf((android.view.View) a.findViewById(R.id.set_pwd_tip)).getAnimations().isEmpty());
		assertFalse(prefs().get(PrefKeys.setPasswordLockKey(), false));

		// The matching entry is stored as the cell numbers in order, "12369".
		drawPattern(second, 1, 2, 3, 6, 9);
		assertEquals(1, prefs().get(PrefKeys.setPwdTypeKey(), 0));
		assertEquals("12369", prefs().get(PrefKeys.graphicPwdKey(), ""));
		assertTrue(prefs().get(PrefKeys.setPasswordLockKey(), false));
		assertServiceStarted();
		assertStarted(SecurityActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstPinFromThePatternMenuIsTypedTwiceThenStored() {
		FirstSetPatternActivity pattern = start(FirstSetPatternActivity.class, null).get();
		// The pattern screen's menu switches to PIN setup; the intent it starts is then used to
		// open the PIN screen.
		clickMenu(pattern, R.id.menu_change_pwd);
		Intent toPin = nextStartedOf(FirstSetPinActivity.class);
		assertNotNull(toPin);

		FirstSetPinActivity a = start(FirstSetPinActivity.class, toPin).get();
		typePin(a.findViewById(R.id.set_first_pwd_layout), "1357");
		// 1358 against the first 1357 is a mismatch, so nothing is stored.
		typePin(a.findViewById(R.id.set_second_pwd_layout), "1358");
		assertEquals(string(R.string.need_match_pin), text(a, R.id.set_pwd_tip));
		assertEquals("", prefs().get(PrefKeys.digitalKey(), ""));

		typePin(a.findViewById(R.id.set_second_pwd_layout), "1357");
		assertEquals(2, prefs().get(PrefKeys.setPwdTypeKey(), 0));
		assertEquals("1357", prefs().get(PrefKeys.digitalKey(), ""));
		assertTrue(prefs().get(PrefKeys.setPasswordLockKey(), false));
		assertServiceStarted();
		assertStarted(SecurityActivity.class);
	}

	private static void fill(SecurityActivity a, String question, String answer) {
		((EditText) a.findViewById(R.id.securit_question_edit)).setText(question);
		((EditText) a.findViewById(R.id.securit_answer_edit)).setText(answer);
		// Passes three seconds of looper time after filling both fields, before the save button is
		// tapped.
		idle(3000);
		a.findViewById(R.id.security_btn_svae).performClick();
	}

	@Test
	public void securityQuestionRefusesEmptyPartsAndStoresAFilledPair() {
		SecurityActivity a = start(SecurityActivity.class, null).get();
		// Each refusal has its own toast: empty question, empty answer, and an answer of spaces
		// only; none of them starts a screen or stores the question.
		fill(a, "", "blue");
		assertEquals(string(R.string.securit_must_set_question), ShadowToast.getTextOfLatestToast());
		fill(a, "Colour?", "");
		assertEquals(string(R.string.securit_must_set_answer), ShadowToast.getTextOfLatestToast());
		fill(a, "Colour?", "   ");
		assertEquals(string(R.string.security_must_content), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertEquals("", prefs().get(PrefKeys.protectPwdQuesKey(), ""));

		// A filled pair stores both parts and opens the main screen.
		fill(a, "Colour?", "blue");
		assertEquals("Colour?", prefs().get(PrefKeys.protectPwdQuesKey(), ""));
		assertEquals("blue", prefs().get(PrefKeys.protectPwdContentKey(), ""));
		assertStarted(LockMainActivity.class);
	}

	@Test
	public void securitySkipOpensMainAndFromSettingsShowsThePairAndReturns() {
		// The skip item in the menu goes straight to the main screen.
		clickMenu(start(SecurityActivity.class, null).get(), R.id.menu_security_no_set);
		assertStarted(LockMainActivity.class);

		prefs().put(PrefKeys.protectPwdQuesKey(), "Pet?");
		prefs().put(PrefKeys.protectPwdContentKey(), "cat");
		// A true boolean extra keyed by SecurityActivity's simple name marks the opening from
		// settings.
		Intent fromSetting = new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)
				.putExtra(SecurityActivity.class.getSimpleName(), true);
		SecurityActivity a = start(SecurityActivity.class, fromSetting).get();
		assertEquals("Pet?", text(a, R.id.securit_question_edit));
		assertEquals("cat", text(a, R.id.securit_answer_edit));
		// Saving from settings stores the new answer and finishes, and no main screen is started.
		fill(a, "Pet?", "dog");
		assertEquals("dog", prefs().get(PrefKeys.protectPwdContentKey(), ""));
		assertTrue(a.isFinishing());
		assertNull(nextStartedOf(LockMainActivity.class));
	}
}
