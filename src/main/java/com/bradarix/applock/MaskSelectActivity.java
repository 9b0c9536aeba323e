/*
 * Shows three camouflage choices (none = 0, exception = 1, mask = 2) and marks the one stored in
 * preferences. The stored type is re-read on every resume. Choosing "none" writes 0 directly and
 * restarts the lock service. The other two open their own setup screens, so the stored type
 * changes only if that screen writes it, as MaskActivity does with 2.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import app.fileguard.Prefs;

import com.bradarix.applock.binding.ActivityMaskSelectBinding;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;

public class MaskSelectActivity extends BaseActivity {
	/**
	 * Assigned in setupToolbar; onResume reads it, so onCreate must call setupToolbar first.
	 */
	private Prefs prefHelper;
	private int selectedMask;
	private ActivityMaskSelectBinding binding;

	private void setupToolbar() {
		prefHelper = Prefs.getInstance(this);
		Toolbar toolbar = binding.toolbar;
		toolbar.setTitle(R.string.senior_mask_title);
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitWithAnimation();
			}
		});
	}

	private void bindListeners() {
		binding.seniorNoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only on a change: it stores 0, redraws the marks and starts the lock
				// service so the choice takes effect.
				if (selectedMask != 0) {
					selectedMask = 0;
					prefHelper.put(PrefKeys.camouflageTypeKey(), selectedMask);
					updateMaskViews();
					LockHelper.startAppLockService(activity);
				}
			}
		});

		binding.seniorMaskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the option that is already active does nothing; otherwise the mask setup
				// screen opens.
				if (selectedMask != 2) {
					Intent intent = new Intent(activity, MaskActivity.class);
					LockHelper.addFlagsForPermission(intent);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
				}
			}
		});

		binding.seniorExceptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedMask != 1) {
					Intent intent = new Intent(activity, ExceptionActivity.class);
					LockHelper.addFlagsForPermission(intent);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
				}
			}
		});

	}

	private void updateMaskViews() {
		hideAllMaskIcons();
		ImageView iconView;
		switch (selectedMask) {
		case 0:
			iconView = binding.seniorNoneChoice;
			break;
		case 2:
			iconView = binding.seniorMaskChoice;
			break;
		case 1:
			iconView = binding.seniorExceptionChoice;
			break;
		// An unknown stored value leaves all three marks hidden.
		default:
			return;
		}
		iconView.setVisibility(View.VISIBLE);
	}

	private void hideAllMaskIcons() {
		binding.seniorNoneChoice.setVisibility(View.INVISIBLE);
		binding.seniorMaskChoice.setVisibility(View.INVISIBLE);
		binding.seniorExceptionChoice.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActivityMaskSelectBinding.inflate(getLayoutInflater());
		View root = binding.getRootView();
		setContentView(root);

		setupToolbar();
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume, so returning from a setup screen shows the newly stored type.
		selectedMask = prefHelper.get(PrefKeys.camouflageTypeKey(), 0);
		updateMaskViews();
	}

}
