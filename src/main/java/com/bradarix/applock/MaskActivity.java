/*
 * Sets up a disguise password in two steps: a first entry, then a matching confirmation. The
 * stored password type picks the mode, PIN (2) or pattern, and the mode chooses which pair of
 * layouts and listeners is built. initState must run before initLayoutListeners, because it loads
 * the mode, the saved password and the animations that the listeners use. The first step refuses
 * the current unlock password, and the second step must equal firstInput. On a match, saveMask
 * stores camouflage type 2 with that password, starts the lock service and leaves.
 */
package com.bradarix.applock;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.binding.MaskBinding;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;
import com.bradarix.applock.view.PinKeypad;

public class MaskActivity extends BaseActivity {
	/**
	 * Empty until the first step accepts an entry; the PIN first step uses a non-empty value to
	 * ignore any further completions.
	 */
	private String firstInput;
	private String savedPassword;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private Animation hideAnimation;
	private Animation showAnimation;
	private View setPinLayout;
	private View setPatternLayout;
	/**
	 * Value 2 selects PIN mode; any other stored value falls to the pattern layouts.
	 */
	private int mode;
	private TextView titleText;
	/**
	 * Loaded only in PIN mode, so it stays false for patterns.
	 */
	private boolean timeLockEnabled;
	protected MaskBinding binding;

	/**
	 * The second layout becomes visible at once and animates in, while the first layout animates
	 * out. The hideAnimation end listener then sets the first layout to GONE.
	 */
	private void showConfirmStep(String currentInput) {
		firstInput = currentInput;
		secondLayout.setVisibility(View.VISIBLE);
		secondLayout.startAnimation(showAnimation);
		firstLayout.startAnimation(hideAnimation);
		if (mode == 2) {
			titleText.setText(R.string.mask_sure_pin);
		} else {
			titleText.setText(R.string.mask_sure_pattern);
		}
	}

	private void initState() {
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);
		// A missing preference defaults to 2, so PIN mode is used.
		mode = preferences.get(PrefKeys.setPwdTypeKey(), 2);
		firstInput = "";
		if (mode == 2) {
			savedPassword = preferences.get(PrefKeys.digitalKey(), "");
			timeLockEnabled = preferences.get(PrefKeys.timePwdKey(), false);
		} else {
			savedPassword = preferences.get(PrefKeys.graphicPwdKey(), "");
		}
		Toolbar toolbar = binding.toolbar;
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitWithTransition();
			}
		});
	}

	private void showStepsByMode() {
		if (mode == 2) {
			initPinLayout();
		} else {
			initPatternLayout();
		}
	}

	private void setupPatternFirst() {
		final LockPatternView patternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view_first);
		patternView.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public boolean verifyPattern(String pattern) {
				// Patterns of three or fewer characters are rejected; for example "012" fails and
				// "0123" moves on.
				if (pattern == null || pattern.length() <= 3) {
					return false;
				}

				// An entry equal to the existing unlock pattern is refused with a toast, so the
				// disguise must differ.
				if (pattern.equals(savedPassword)) {
					ToastThrottle.showToast(context, R.string.mask_no_equal);
					return false;
				}
				firstInput = pattern;
				showConfirmStep(pattern);
				return true;
			}

			@Override
			public void onPatternProgress() {
			}

			@Override
			public void onPatternComplete() {
			}
		});
	}

	private void setupPatternSecond() {
		final LockPatternView patternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view_second);
		patternView.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public boolean verifyPattern(String pattern) {
				// Only an exact repeat of the accepted first pattern saves; anything else returns
				// false and the user stays on this step.
				if (pattern.equals(firstInput)) {
					saveMask();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onPatternProgress() {
			}

			@Override
			public void onPatternComplete() {
			}
		});
	}

	private void setupPinFirst() {
		View viewGroup = findViewById(R.id.set_first_pin_layout);
		final View dotGroup = findViewById(R.id.pin_dot_layout);
		new PinKeypad(context, viewGroup) {
			@Override
			public void onPinComplete(String currentPin) {
				// Once a first PIN has been accepted, further completions on the first keypad are
				// ignored.
				if (!TextUtils.isEmpty(firstInput)) {
					return;
				}
				// When time lock is enabled, the "same as unlock PIN" check is skipped, so any PIN
				// is passed to confirmation.
				if (!timeLockEnabled && currentPin.equals(savedPassword)) {
					ToastThrottle.showToast(MaskActivity.this.context, R.string.mask_no_equal);
					Animation shakeAnimation = AnimationUtils.loadAnimation(MaskActivity.this.context, R.anim.anim_shake);
					dotGroup.startAnimation(shakeAnimation);
				} else {
					showConfirmStep(currentPin);
				}
			}
		};
	}

	private void setupPinSecond() {
		View viewGroup = findViewById(R.id.set_second_pin_layout);
		final View dotGroup = findViewById(R.id.pin_dot_layout);
		new PinKeypad(context, viewGroup) {
			@Override
			public void onPinComplete(String currentPin) {
				// A mismatch only shakes the dots; firstInput is kept, so the user can retry the
				// confirmation.
				if (currentPin.equals(firstInput)) {
					saveMask();
				} else {
					Animation shakeAnimation = AnimationUtils.loadAnimation(MaskActivity.this.context, R.anim.anim_shake);
					dotGroup.startAnimation(shakeAnimation);
				}
			}
		};
	}

	private void initLayoutListeners() {
		titleText = binding.maskTipText;
		setPinLayout = findViewById(R.id.set_pin_layout);
		setPatternLayout = findViewById(R.id.set_pattern_layout);
		if (mode == 2) {
			titleText.setText(R.string.mask_to_pin);
			setPinLayout.setVisibility(View.VISIBLE);
			setPatternLayout.setVisibility(View.GONE);
		} else {
			titleText.setText(R.string.mask_to_pattern);
			setPinLayout.setVisibility(View.GONE);
			setPatternLayout.setVisibility(View.VISIBLE);
		}

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The first layout is hidden only after its exit animation ends, so the slide-out
				// stays visible.
				firstLayout.setVisibility(View.GONE);
			}
		});

		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				secondLayout.setVisibility(View.VISIBLE);
			}
		});
		showStepsByMode();
	}

	private void initPatternLayout() {
		firstLayout = (RelativeLayout) findViewById(R.id.set_first_pattern_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.set_second_pattern_layout);
		// The confirmation layout starts hidden until showConfirmStep reveals it.
		secondLayout.setVisibility(View.GONE);
		setupPatternFirst();
		setupPatternSecond();
	}

	private void initPinLayout() {
		firstLayout = (RelativeLayout) findViewById(R.id.set_first_pin_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.set_second_pin_layout);
		secondLayout.setVisibility(View.GONE);
		setupPinFirst();
		setupPinSecond();
	}

	private void exitWithTransition() {
		activity.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	/**
	 * Stores camouflage type 2, the value MaskSelectActivity shows as the mask option, together
	 * with the confirmed entry. It then starts the lock service through LockHelper and closes with
	 * the right-slide transition.
	 */
	protected void saveMask() {
		ToastThrottle.showToast(context, R.string.open_feature);
		preferences.put(PrefKeys.camouflageTypeKey(), 2);
		preferences.put(PrefKeys.camouflagePwdKey(), firstInput);
		LockHelper.startAppLockService(context);
		exitWithTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = MaskBinding.inflate(getLayoutInflater());
		View root = binding.getRootView();
		setContentView(root);

		setStatusBarColor(R.color.mask_status_bar);

		initState();
		initLayoutListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with the same transition as the toolbar arrow and saves nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithTransition();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
