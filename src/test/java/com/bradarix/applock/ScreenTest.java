package com.bradarix.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.fileguard.Prefs;

import static com.bradarix.applock.UserSteps.idle;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests that follow the app from screen to screen: start, follow, tap a popup row. */
public abstract class ScreenTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final Prefs prefs = Prefs.getInstance(app);
	private final List<ActivityController<?>> controllers = new ArrayList<>();
	private ServiceController<LockServiceSupport.LockServiceProbe> service;

	/** Screens subscribe to EventBus and bind the service: close them, and stop the service, so no test sees another's. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		if (service != null) service.destroy();
	}

	/** The real AppLockService, started and bound for the screens that bind it. */
	protected LockServiceSupport.LockServiceProbe lockService() {
		if (service == null) service = LockServiceSupport.startBoundService();
		return service.get();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		idle(0);
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The user leaves the screen (to the system settings, say) and comes back. */
	protected void leaveAndReturn(Activity a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) c.pause().stop().restart().start().resume();
		}
		idle(0);
	}

	/** Starts the screen the app asked for, as the system would. */
	protected <T extends Activity> T follow(Intent intent, Class<T> type) {
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected void clickPopupRow(Activity a, int anchorId, int rowId) {
		a.findViewById(anchorId).performClick();
		idle(0);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(rowId).performClick();
		idle(0);
	}
}
