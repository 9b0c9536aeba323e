package com.bradarix.applock;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import app.fileguard.Prefs;

import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.PrefKeys;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The real lock service, watched, and the usage stats and binders it works with. */
public class LockServiceSupport {

	/**
	 * Starts the real lock service, with the launcher in front and a password set, and hands its binder to
	 * every screen that binds AppLockService.
	 */
	static ServiceController<LockServiceProbe> startBoundService() {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.getInstance(app).putBoolean(PrefKeys.setPasswordLockKey(), true);
		foreground("com.example.launcher");
		ServiceController<LockServiceProbe> service = Robolectric.buildService(LockServiceProbe.class).create()
				.startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class),
				service.get().onBind(new Intent()));
		return service;
	}

	/** The service guards packageName, which comes to the front: returns the lock screen that it starts. */
	static Intent lockInFront(LockServiceProbe service, String packageName) throws Exception {
		grantUsageAccess(true);
		ILockService.Stub.asInterface(service.onBind(new Intent())).addPackage(packageName);
		foreground(packageName);
		return service.awaitLock();
	}

	static void grantUsageAccess(boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
				granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
	}

	private static int uses;

	/** Makes packageName the app in front, as UsageStatsManager reports it (wall clock). */
	static void foreground(String packageName) {
		long now = System.currentTimeMillis();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
						.setPackageName(packageName).setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 3600000)
						.setLastTimeUsed(now + ++uses).build());
	}

	/** A binder from elsewhere: asInterface gives the Proxy, whose transactions reach target. */
	static IBinder remote(final IBinder target) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}

	static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Joins the worker threads started since before (the app list loader), then runs the posts. */
	static void joinNewThreads(Set<Thread> before) throws InterruptedException {
		for (Thread t : threads()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The real service, watched: each monitor pass asks for the usage stats service (a permit) and
	 * each lock screen started is queued, so a test waits on events, not on time.
	 */
	public static class LockServiceProbe extends AppLockService {
		private final Semaphore passes = new Semaphore(0);
		private final BlockingQueue<Intent> started = new LinkedBlockingQueue<Intent>();

		@Override
		public Object getSystemService(String name) {
			if (Context.USAGE_STATS_SERVICE.equals(name)) {
				passes.release();
			}
			return super.getSystemService(name);
		}

		@Override
		public void startActivity(Intent intent) {
			started.add(new Intent(intent));
			super.startActivity(intent);
		}

		/** The next lock screen started from a pass that began after this call. */
		public Intent awaitLock() throws InterruptedException {
			settle();
			Intent i = started.poll(10, TimeUnit.SECONDS);
			assertNotNull("no lock screen started", i);
			return i;
		}

		/** Passes that began after this call start no lock screen. */
		public void assertHeldBack() throws InterruptedException {
			settle();
			assertTrue(passes.tryAcquire(2, 10, TimeUnit.SECONDS));
			assertNull("lock screen started", started.poll());
		}

		private void settle() throws InterruptedException {
			passes.drainPermits();
			assertTrue(passes.tryAcquire(1, 10, TimeUnit.SECONDS));
			started.clear();
		}
	}
}
