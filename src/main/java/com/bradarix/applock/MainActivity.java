/*
 * Launch router: if no lock password has been stored, it opens the first-time pattern setup;
 * otherwise it opens the unlock screen with the permission flags added. It finishes itself, so it
 * never stays in the back stack.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;

import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;
		boolean hasPwd = preferences.get(PrefKeys.setPasswordLockKey(), false);
		if (!hasPwd) {
			intent = new Intent(this.context, FirstSetPatternActivity.class);
		} else {
			intent = new Intent(this.context, AppUnLockActivity.class);
			LockHelper.addFlagsForPermission(intent);
		}
		startActivity(intent);
		finish();
	}
}
