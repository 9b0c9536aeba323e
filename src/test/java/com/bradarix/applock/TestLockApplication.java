package com.bradarix.applock;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The app under Robolectric: every test makes a new Application in the same class loader, while Glide, the
 * database, the application and the toast throttle keep static state that a new process would not have. Clear
 * it, as a new process would have it.
 */
public class TestLockApplication extends LockApplication {
	@Override
	public void onCreate() {
		clear(ViewTarget.class, "tagId", null);
		clear(ViewTarget.class, "isTagUsedAtLeastOnce", Boolean.FALSE);
		clear(app.database.DatabaseConfig.class, "instance", null);
		clear(app.database.DatabaseManager.class, "instance", null);
		clear(LockApplication.class, "instance", null);
		clear(app.fileguard.ToastThrottle.class, "lastText", null);
		super.onCreate();
	}

	private static void clear(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
