package com.bradarix.applock;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.bradarix.applock.service.AppLockService;

import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the issue 4 tests. */
public final class Issue4Support {

	/** One test, one process: the app's singletons would keep the last test's context and rows. */
	static Application freshProcess() throws Exception {
		clear(app.database.DatabaseConfig.class, "instance");
		clear(app.database.DatabaseManager.class, "instance");
		clear(LockApplication.class, "instance");
		clear(app.fileguard.ToastThrottle.class, "lastText");
		return RuntimeEnvironment.getApplication();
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

	private static void clear(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
