/*
 * Runs a two-step PIN setup on two PinKeypad instances bound to the first and second layouts: the
 * first completed PIN is kept, the screen animates to the second pad, and the second entry must
 * equal the first. handlePin reads the step field to decide which case applies. On a match the PIN
 * and password type 2 are saved, the password-lock flag is set, AppLockService is started and the
 * user moves on to SecurityActivity. The menu item, retitled in onCreateOptionsMenu, switches to
 * pattern setup.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fileguard.Log;

import com.bradarix.applock.binding.FirstSetPinBinding;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.util.SystemSettingsHelper;
import com.bradarix.applock.view.PinKeypad;

public class FirstSetPinActivity extends BaseActivity {
	private FirstSetPinBinding binding;
	private Animation outAnim;
	private Animation inAnim;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private TextView tipText;
	/**
	 * Only the confirm pad is kept in a field, because handlePin calls setKeepInput on it after a
	 * successful match.
	 */
	private PinKeypad secondPad;
	private String className = FirstSetPinActivity.class.getSimpleName();
	private String firstPin;
	public static int STEP_FIRST = 1;
	public static int STEP_CONFIRM = 2;
	/**
	 * Moves once from STEP_FIRST to STEP_CONFIRM after the first PIN; a failed confirm leaves it
	 * at STEP_CONFIRM.
	 */
	private int step = STEP_FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = FirstSetPinBinding.inflate(getLayoutInflater());
		setContentView(binding.getRootView());
		setStatusBarColor(R.color.first_set_status_bar);

		initAnimationsAndToolbar();
		// initViews sets listeners on outAnim and inAnim, so both must be loaded before it runs.
		initViews();
	}

	private void initAnimationsAndToolbar() {
		outAnim = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
		inAnim = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	private void setupFirstPinPad() {
		View firstView = findViewById(R.id.set_first_pwd_layout);
		// The first pad is not kept in a field; it is only wired to firstView and reports through
		// its overridden callbacks.
		new PinKeypad(context, firstView) {
			@SuppressWarnings("deprecation")
			@Override
			public void onInputChanged() {
				// Each input change on the first pad resets the tip to its normal color and the
				// set-PIN prompt, clearing any earlier error look.
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.draw_set_pin_password);
			}

			@Override
			public void onPinComplete(String pin) {
				handlePin(pin);
			}
		};
	}

	private void setupSecondPinPad() {
		View secondView = findViewById(R.id.set_second_pwd_layout);
		secondPad = new PinKeypad(context, secondView) {
			@SuppressWarnings("deprecation")
			@Override
			public void onInputChanged() {
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.make_sure_pin_password);
			}

			@Override
			public void onPinComplete(String pin) {
				handlePin(pin);
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		firstLayout = (RelativeLayout) findViewById(R.id.set_first_pwd_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.set_second_pwd_layout);
		secondLayout.setVisibility(View.GONE);
		tipText = (TextView) findViewById(R.id.set_pwd_tip);
		tipText.setText(R.string.draw_set_pin_password);

		setupFirstPinPad();
		setupSecondPinPad();

		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				firstLayout.setVisibility(View.GONE);
			}
		});
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				secondLayout.setVisibility(View.VISIBLE);
				tipText.setText(R.string.make_sure_pin_password);
			}
		});
	}

	private void goToSecurity() {
		Intent intent = new Intent(context, SecurityActivity.class);
		LockHelper.addFlagsForPermission(intent);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
	}

	@SuppressWarnings("deprecation")
	protected void handlePin(String pwd) {
		// Only the event is logged, never the PIN value.
		Log.debug(className, "pwd entered");
		// Unlike the pattern screen, no length check is made here, so any PIN the keypad reports
		// as complete is taken as the first entry.
		if (step == STEP_FIRST) {
			firstPin = pwd;
			// Made visible before its slide-in so the animation is drawn; the first layout is
			// hidden when outAnim ends.
			secondLayout.setVisibility(View.VISIBLE);
			secondLayout.startAnimation(inAnim);
			firstLayout.startAnimation(outAnim);
			step = STEP_CONFIRM;
		} else if (step == STEP_CONFIRM) {

			if (pwd.equals(firstPin)) {
				// Called only on a match, so a mismatch leaves the confirm pad's keep-input
				// setting unchanged.
				secondPad.setKeepInput(true);

				// Type 2 marks a PIN password, where the pattern screen writes 1; the PIN goes
				// under the digital key.
				preferences.putInt(PrefKeys.setPwdTypeKey(), 2);
				preferences.putString(PrefKeys.digitalKey(), firstPin);
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.set_success_password);
				preferences.putBoolean(PrefKeys.setPasswordLockKey(), true);
				SystemSettingsHelper.startServiceCompat(context, new Intent(context, AppLockService.class));
				goToSecurity();
			} else {
				// On a mismatch the step stays at STEP_CONFIRM and firstPin is kept, so the user
				// retries only the confirmation.
				tipText.setTextColor(resources.getColor(R.color.password_error_tip));
				tipText.setText(R.string.need_match_pin);
				Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
				tipText.startAnimation(shakeAnim);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_change_pin_patter, menu);
		MenuItem item = menu.findItem(R.id.menu_change_pwd);
		// The shared menu resource is reused, with the item retitled to offer pattern setup from
		// this screen.
		item.setTitle(R.string.change_patter_pwd);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_change_pwd) {
			// Starting pattern setup finishes this screen, dropping any PIN entered so far.
			startActivity(new Intent(context, FirstSetPatternActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
