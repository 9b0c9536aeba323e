/*
 * Short-lived guide screen that shows one of two texts, chosen by the int extra
 * "PermissionGuideType" (0 gives the usage-access text, any other value the service text). It
 * closes itself after 1500 ms, without an exit animation.
 */
package com.bradarix.applock;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class PermissionGuideActivity extends BaseActivity {
	private Handler handler = new Handler();

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_permission_guide);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the call if the screen is already closing, for example after a tap
				// elsewhere finished it.
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}, 1500L);

		TextView textView = (TextView) findViewById(R.id.permission_guide_text);
		int guideType = getIntent().getIntExtra("PermissionGuideType", 0);
		int textResId = guideType == 0 ? R.string.permission_guide_usgaccess : R.string.permission_guide_service;
		textView.setText(textResId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the application's activity list when it is destroyed.
		LockApplication.getInstance().removeActivity(this);
	}
}
