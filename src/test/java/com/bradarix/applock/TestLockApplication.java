package com.bradarix.applock;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The app under Robolectric: every test makes a new Application in the same class loader, while Glide keeps the
 * view tag id that LockApplication.onCreate sets once per process. Clear it, as a new process would have it.
 */
public class TestLockApplication extends LockApplication {
	@Override
	public void onCreate() {
		try {
			for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
				Field field = ViewTarget.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
