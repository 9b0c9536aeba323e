/*
 * Runs a two-step pattern setup: the pattern drawn on the first LockPatternView is kept in memory,
 * the screen animates to a second view, and the second drawing must equal the first. Both views
 * send their input to handlePattern, which reads the step field to decide whether it is collecting
 * or confirming. On a match the pattern and password type 1 are saved to preferences, the
 * password-lock flag is set, AppLockService is started and the user moves on to SecurityActivity.
 * The options menu switches to the PIN setup screen instead.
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

import com.bradarix.applock.binding.FirstSetPatternBinding;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.util.SystemSettingsHelper;
import com.bradarix.applock.view.LockPatternView;

public class FirstSetPatternActivity extends BaseActivity {
	private FirstSetPatternBinding binding;
	private Animation outAnim;
	private Animation inAnim;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private TextView tipText;
	/**
	 * Holds the first accepted pattern until the confirm step compares against it; it lives only
	 * in memory until the match is saved.
	 */
	private String firstPattern;
	public static int STEP_FIRST = 1;
	public static int STEP_CONFIRM = 2;
	/**
	 * Starts at STEP_FIRST and moves to STEP_CONFIRM once, after a valid first pattern; nothing
	 * here moves it back.
	 */
	private int step = STEP_FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = FirstSetPatternBinding.inflate(getLayoutInflater());
		setContentView(binding.getRootView());
		setStatusBarColor(R.color.first_set_status_bar);

		// Order matters: initViews attaches listeners to outAnim and inAnim, so both must be
		// loaded first or initAnimationListeners would dereference null.
		initAnimationsAndToolbar();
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

	private void initAnimationListeners() {
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The first layout is hidden only after it has finished sliding out, so it stays
				// visible during the animation.
				firstLayout.setVisibility(View.GONE);
			}
		});
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The tip switches to the confirm prompt only once the second layout has finished
				// sliding in.
				secondLayout.setVisibility(View.VISIBLE);
				tipText.setText(R.string.make_sure_patter_password);
			}
		});
	}

	private void setupFirstPatternView() {
		LockPatternView firstPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view_first);
		firstPatternView.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
			@Override
			public void onPatternStart() {

			}

			@Override
			public boolean verifyPattern(String pattern) {
				return handlePattern(pattern);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPatternComplete() {
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.draw_patter_password);
			}

			@Override
			public void onPatternProgress() {
				tipText.setText(R.string.draw_patter_move_tips);
			}
		});
	}

	private void setupSecondPatternView() {
		LockPatternView secondPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view_second);
		secondPatternView.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPatternStart() {
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.make_sure_patter_password);
			}

			@Override
			public boolean verifyPattern(String pattern) {
				return handlePattern(pattern);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPatternComplete() {
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.draw_patter_move_tips);
			}

			@Override
			public void onPatternProgress() {
				tipText.setText(R.string.draw_patter_move_tips);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		firstLayout = (RelativeLayout) findViewById(R.id.set_first_pwd_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.set_second_pwd_layout);
		secondLayout.setVisibility(View.GONE);
		tipText = (TextView) findViewById(R.id.set_pwd_tip);
		tipText.setText(R.string.draw_patter_password);
		initAnimationListeners();
		setupFirstPatternView();
		setupSecondPatternView();
	}

	private void goToSecurity() {
		Intent intent = new Intent(context, SecurityActivity.class);
		LockHelper.addFlagsForPermission(intent);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
	}

	@SuppressWarnings("deprecation")
	protected boolean handlePattern(String pwd) {
		if (step == STEP_FIRST) {
			// A null first pattern, or one shorter than four characters, is rejected with an
			// error-colored tip and the step stays at STEP_FIRST; a three-character pattern, for
			// example, returns false here.
			if (pwd == null || pwd.length() < 4) {
				tipText.setTextColor(resources.getColor(R.color.password_error_tip));
				tipText.setText(R.string.draw_less_four_point);
				return false;
			} else {
				firstPattern = pwd;
				// The second layout is made visible before its slide-in starts so the animation is
				// drawn; the first layout is hidden by outAnim's end listener.
				secondLayout.setVisibility(View.VISIBLE);
				firstLayout.startAnimation(outAnim);
				secondLayout.startAnimation(inAnim);
				step = STEP_CONFIRM;
				return true;
			}
		} else if (step == STEP_CONFIRM) {
			// A mismatch keeps the step at STEP_CONFIRM so the user can redraw on the second view;
			// the kept first pattern is not cleared.
			if (!pwd.equals(firstPattern)) {
				tipText.setText(R.string.need_match_patter);
				tipText.setTextColor(resources.getColor(R.color.password_error_tip));
				Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
				tipText.startAnimation(shakeAnim);
				return false;
			} else {
				// Type 1 marks a pattern password, where FirstSetPinActivity writes 2 for a PIN;
				// the pattern string itself goes under the graphic password key.
				preferences.putInt(PrefKeys.setPwdTypeKey(), 1);
				preferences.putString(PrefKeys.graphicPwdKey(), pwd);
				tipText.setTextColor(resources.getColor(R.color.draw_normal_text));
				tipText.setText(R.string.set_success_password);
				preferences.putBoolean(PrefKeys.setPasswordLockKey(), true);
				// The service is started only after the password and the flag are written, so both
				// are already in preferences when it starts.
				SystemSettingsHelper.startServiceCompat(context, new Intent(context, AppLockService.class));
				goToSecurity();
			}
		}
		// Also reached after a successful confirm, so a matching second pattern reports true.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_change_pin_patter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_change_pwd) {
			// Switching to PIN setup finishes this screen, so any pattern drawn so far is
			// discarded.
			startActivity(new Intent(context, FirstSetPinActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
