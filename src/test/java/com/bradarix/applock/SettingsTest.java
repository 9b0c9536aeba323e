/*
 * Opens SettingActivity as a user would, through the setup menu of the main screen with the lock
 * type set in Prefs beforehand, and checks which screen each row starts and which Prefs key each
 * switch or popup row writes. The types are 1 pattern, 2 PIN and 3 time, in the order of
 * TYPE_ROWS. The screens are started through ScreenTest, which closes them after each test.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bradarix.applock.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static com.bradarix.applock.UserSteps.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen for each lock type. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

	/**
	 * Indexed by lock type minus one.
	 */
	private static final int[] TYPE_ROWS = {R.id.layout_lock_pattern, R.id.layout_lock_pin, R.id.layout_lock_time};

	/**
	 * The type is written before the main screen starts, so settings loads the layout for that
	 * type.
	 */
	private SettingActivity openSettings(int lockType) {
		prefs.put(PrefKeys.setPwdTypeKey(), lockType);
		LockMainActivity main = start(LockMainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_setup);
		Intent intent = next();
		// The main screen may start other screens before the menu's one, so started intents are
		// skipped until SettingActivity turns up.
		while (intent != null && !SettingActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = next();
		}
		assertNotNull("menu settings opens SettingActivity", intent);
		return follow(intent, SettingActivity.class);
	}

	@Test
	public void eachLockTypeOpensLockChoiceModifySecurityAndStoresItsSwitches() {
		for (int type = 1; type <= 3; type++) {
			SettingActivity s = openSettings(type);
			// Picking the type already in use starts nothing.
			clickPopupRow(s, R.id.setting_lock_layout, TYPE_ROWS[type - 1]);
			assertNull("the current type opens nothing", next());
			// type % 3 + 1 cycles the types: 1 gives 2, 2 gives 3, 3 gives 1.
			int other = type % 3 + 1;
			clickPopupRow(s, R.id.setting_lock_layout, TYPE_ROWS[other - 1]);
			Intent choice = next();
			assertEquals(LockChoiceActivity.class.getName(), choice.getComponent().getClassName());
			// The lock choice screen is told the new type under the same key the type is stored
			// under.
			assertEquals(other, choice.getIntExtra(PrefKeys.setPwdTypeKey(), 0));
			// The time type has neither a modify row nor a security row, so both are hidden.
			if (type == 3) {
				assertEquals(View.GONE, s.findViewById(R.id.setting_modify_layout).getVisibility());
				assertEquals(View.GONE, s.findViewById(R.id.setting_security_layout).getVisibility());
			} else {
				s.findViewById(R.id.setting_modify_layout).performClick();
				assertEquals(LockChoiceActivity.class.getName(), next().getComponent().getClassName());
				s.findViewById(R.id.setting_security_layout).performClick();
				Intent security = next();
				assertEquals(SecurityActivity.class.getName(), security.getComponent().getClassName());
				// The security screen is started with a true flag under its own class name.
				assertTrue(security.getBooleanExtra("SecurityActivity", false));
			}
		}
		// the switches of each layout store their option
		SettingActivity pattern = openSettings(1);
		pattern.findViewById(R.id.pattern_display_layout).performClick();
		pattern.findViewById(R.id.pattern_vibration_layout).performClick();
		// Asserting against the opposite default shows that a value was really written: display
		// turns off, vibration turns on.
		assertFalse(prefs.get(PrefKeys.isDisplayKey(), true));
		assertTrue(prefs.get(PrefKeys.vibrationKey(), false));
		SettingActivity time = openSettings(3);
		time.findViewById(R.id.time_reverse_btn).performClick();
		time.findViewById(R.id.random_keyboard_btn).performClick();
		assertTrue(prefs.get(PrefKeys.reversePwsKey(), false));
		assertTrue(prefs.get(PrefKeys.randomKeyboardKey(), false));
		// Only the PIN layout has the time password row.
		SettingActivity pin = openSettings(2);
		pin.findViewById(R.id.setting_time_layout).performClick();
		assertTrue(prefs.get(PrefKeys.timePwdKey(), false));
	}

	@Test
	public void pinTimeOptionOffDropsAFakePasswordEqualToThePin() {
		prefs.put(PrefKeys.digitalKey(), "1234");
		prefs.put(PrefKeys.timePwdKey(), true);
		prefs.put(PrefKeys.camouflageTypeKey(), 2);
		prefs.put(PrefKeys.camouflagePwdKey(), "1234");
		SettingActivity pin = openSettings(2);
		// The switch starts checked from the stored option.
		assertTrue(((SwitchCompat) pin.findViewById(R.id.setting_lock_time_img)).isChecked());
		pin.findViewById(R.id.setting_time_layout).performClick();
		assertFalse(prefs.get(PrefKeys.timePwdKey(), true));
		assertEquals(0, prefs.get(PrefKeys.camouflageTypeKey(), -1));
	}

	@Test
	public void eachRelockDelayRowStoresItsOrdinalAndShowsItsLabel() {
		SettingActivity s = openSettings(1);
		TextView label = (TextView) s.findViewById(R.id.setting_excess_chose_text);
		assertEquals(s.getString(PrefKeys.excessOptionLabels[0]), label.getText().toString());
		int[] rows = {R.id.layout_exit_app, R.id.layout_screen_lock, R.id.layout_30_sec, R.id.layout_3_min,
				R.id.layout_10_min};
		PrefKeys.ExcessDelay[] delays = PrefKeys.ExcessDelay.values();
		// One popup row per ExcessDelay value, in ordinal order.
		assertEquals(rows.length, delays.length);
		// The loop goes from the last row to the first, so each click stores an ordinal different
		// from the one before; row 0 comes last because its label is also the default.
		for (int i = rows.length - 1; i >= 0; i--) {
			clickPopupRow(s, R.id.setting_excess_layout, rows[i]);
			assertEquals(delays[i].ordinal(), prefs.get(PrefKeys.delayExcessKey(), -1));
			assertEquals(s.getString(PrefKeys.excessOptionLabels[i]), label.getText().toString());
		}
	}

	@Test
	public void fingerprintSwitchNeedsAnEnrolledFinger() {
		ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fm.setIsHardwareDetected(true);
		fm.setHasEnrolledFingerprints(false);
		SettingActivity s = openSettings(2);
		View row = s.findViewById(R.id.setting_fingerprint_layout);
		SwitchCompat sw = (SwitchCompat) s.findViewById(R.id.fingerprint_switch);
		assertEquals(View.VISIBLE, row.getVisibility());
		// Without an enrolled finger the click leaves the switch off, stores false and shows a
		// tip; after enrolling, the same click turns it on.
		row.performClick();
		assertFalse(sw.isChecked());
		assertFalse(prefs.get(PrefKeys.fingerPrintKey(), true));
		assertEquals(s.getString(R.string.setting_finger_tips), ShadowToast.getTextOfLatestToast());
		fm.setHasEnrolledFingerprints(true);
		row.performClick();
		assertTrue(sw.isChecked());
		assertTrue(prefs.get(PrefKeys.fingerPrintKey(), false));
	}

	@Test
	public void changingTheLockTypeReloadsTheSettingsLayout() {
		// A pattern password exists, so the switch to PIN goes through the lock choice screen.
		prefs.put(PrefKeys.graphicPwdKey(), "1235");
		SettingActivity s = openSettings(1);
		clickPopupRow(s, R.id.setting_lock_layout, R.id.layout_lock_pin);
		LockChoiceActivity choice = follow(next(), LockChoiceActivity.class);
		// The same PIN typed twice sets it, and the choice screen finishes after storing type 2.
		typePin(choice.findViewById(R.id.set_first_pin_layout), "2580");
		typePin(choice.findViewById(R.id.set_second_pin_layout), "2580");
		assertTrue(choice.isFinishing());
		assertEquals(2, prefs.get(PrefKeys.setPwdTypeKey(), 0));
		// The open settings screen swaps to the PIN layout without being started again: the
		// pattern switch is gone and the time row is there.
		assertNull(s.findViewById(R.id.pattern_display_switch));
		assertNotNull(s.findViewById(R.id.setting_time_layout));
	}
}
