/*
 * Checks the first screen picked at launch: the splash starts MainActivity after a wait, and
 * MainActivity starts the first pattern screen on a fresh install or the unlock screen once a
 * password has been set.
 */
package com.bradarix.applock;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradarix.applock.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.fileguard.Prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The splash waits, then hands on to the router, which picks the screen. */
	private String screenAfterMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Two seconds of main looper time pass, so whatever the splash posted within that time
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		// The router's own start request names the screen it picked.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void freshInstallGoesToFirstPatternScreen() {
		assertEquals(FirstSetPatternActivity.class.getName(), screenAfterMain());
	}

	@Test
	public void withPasswordSetGoesToUnlockScreen() {
		// Only this flag differs from the fresh install case.
		Prefs.getInstance(app).put(PrefKeys.setPasswordLockKey(), true);
		assertEquals(AppUnLockActivity.class.getName(), screenAfterMain());
	}
}
