/*
 * Tests AppLockService through LockServiceProbe in Robolectric: how the service gets started, the
 * lock intents it emits for a package in front, its interface called through a real Proxy, and the
 * relock-delay settings. setUp turns the password lock on, grants usage access and puts APP in
 * front. Each test then changes one setting or makes one call, and uses awaitLock to check that a
 * lock intent came or assertHeldBack to check that none did.
 */
package com.bradarix.applock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.database.DatabaseConfig;
import app.database.DatabaseManager;
import app.fileguard.Prefs;

import com.bradarix.applock.receiver.AlarmReceiver;
import com.bradarix.applock.receiver.BootReceiver;
import com.bradarix.applock.receiver.ScreenReceiver;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.util.PrefKeys.ExcessDelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lock service and its binder through the Proxy; relock delays, screen off. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

	private static final String APP = "com.whatsapp";
	private Application app;
	private Prefs prefs;
	private ServiceController<LockServiceSupport.LockServiceProbe> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = Prefs.getInstance(app);
		prefs.putBoolean(PrefKeys.setPasswordLockKey(), true);
		LockServiceSupport.grantUsageAccess(true);
		LockServiceSupport.foreground(APP);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	private LockServiceSupport.LockServiceProbe startService() {
		// Creates the service and sends one start command (flags 0, startId 1); the controller is
		// kept so tearDown can destroy it and a test can send further commands.
		controller = Robolectric.buildService(LockServiceSupport.LockServiceProbe.class).create().startCommand(0, 1);
		return controller.get();
	}

	@Test
	public void startedByHelperAndReceiversAndRunsInTheForeground() throws Exception {
		LockHelper.startAppLockService(app);
		assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Each receiver, given an empty intent, must start AppLockService; threads spawned during
		// onReceive are joined before the check.
		for (BroadcastReceiver r : new BroadcastReceiver[]{new BootReceiver(), new AlarmReceiver(), new ScreenReceiver()}) {
			Set<Thread> before = LockServiceSupport.threads();
			r.onReceive(app, new Intent());
			LockServiceSupport.joinNewThreads(before);
			assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
		// By now a repeating alarm exists whose PendingIntent targets AlarmReceiver.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// The service must run in the foreground, and its notification's channel must be
		// registered, which Android O and later require for the notification to show.
		Notification n = shadowOf(startService()).getLastForegroundNotification();
		assertNotNull(n);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
	}

	@Test
	public void locksAStoredPackageInFrontAndCamouflageShowsTheExceptionScreen() throws Exception {
		// Configures the Lock database the way the app does and stores APP before the service
		// starts; closing it lets the service open the database itself.
		DatabaseConfig config = DatabaseConfig.getInstance(app);
		config.setDatabaseName("Lock");
		config.setPackagePrefix("com.bradarix.applock");
		config.addTable(LockTable.class.getSimpleName());
		DatabaseManager.getInstance(app).initHelper();
		assertTrue(new LockTable(app).insertPackage(APP));
		DatabaseManager.getInstance(app).close();

		// the app in front when the service starts counts as unlocked
		LockServiceSupport.foreground("com.example.notes");
		LockServiceSupport.LockServiceProbe service = startService();
		service.assertHeldBack();
		LockServiceSupport.foreground(APP);
		Intent lock = service.awaitLock();
		assertEquals(AppUnLockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(APP, lock.getStringExtra("PackageName"));
		assertNotNull(lock.getStringExtra("ClassName"));
		// NEW_TASK is required because a service, not an activity, starts the lock screen.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Camouflage type 1 is read on the next start command (startId 2) and switches the lock
		// screen to LockExceptActivity.
		prefs.putInt(PrefKeys.camouflageTypeKey(), 1);
		controller.startCommand(0, 2);
		lock = service.awaitLock();
		assertEquals(LockExceptActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(APP, lock.getStringExtra("PackageName"));
	}

	@Test
	public void proxyCallsReachTheServicesStubAndChangeItsList() throws Exception {
		LockServiceSupport.LockServiceProbe service = startService();
		IBinder stub = service.onBind(new Intent());
		// The binder is wrapped by LockServiceSupport.remote; assertNotSame shows that asInterface
		// then returned a Proxy, not the stub, so the calls go through Parcels.
		ILockService proxy = ILockService.Stub.asInterface(LockServiceSupport.remote(stub));
		assertNotSame(stub, proxy);
		service.assertHeldBack();
		// addPackage makes APP lockable, checkPackage marks it unlocked, lockAll relocks it, and
		// removePackage stops locking it altogether.
		proxy.addPackage(APP);
		service.awaitLock();
		proxy.checkPackage(APP);
		service.assertHeldBack();
		proxy.lockAll();
		service.awaitLock();
		proxy.removePackage(APP);
		service.assertHeldBack();
	}

	@Test
	public void relockDelaysHoldBackTheLockScreenAsSet() throws Exception {
		LockServiceSupport.LockServiceProbe service = startService();
		ILockService.Stub.asInterface(service.onBind(new Intent())).addPackage(APP);
		service.awaitLock(); // EXIT_APP: every time

		// SCREEN_LOCK: the lock is held back while delayExcessScreenKey is true and comes again
		// once it is false.
		prefs.putInt(PrefKeys.delayExcessKey(), ExcessDelay.SCREEN_LOCK.ordinal());
		prefs.putBoolean(PrefKeys.delayExcessScreenKey(), true);
		service.assertHeldBack();
		prefs.putBoolean(PrefKeys.delayExcessScreenKey(), false);
		service.awaitLock();

		// Timed delays: with 0 stored the delay has already passed; for TIME_3_MIN a time 170 s
		// ago is held back and 190 s ago locks again, ten seconds either side of 180.
		ExcessDelay[] timed = {ExcessDelay.TIME_30_SEC, ExcessDelay.TIME_3_MIN, ExcessDelay.TIME_10_MIN};
		long[] seconds = {30, 180, 600};
		for (int i = 0; i < timed.length; i++) {
			prefs.putInt(PrefKeys.delayExcessKey(), timed[i].ordinal());
			prefs.put(PrefKeys.excessCurTimeKey(), 0L);
			service.awaitLock();
			prefs.put(PrefKeys.excessCurTimeKey(), System.currentTimeMillis() - (seconds[i] - 10) * 1000);
			service.assertHeldBack();
			prefs.put(PrefKeys.excessCurTimeKey(), System.currentTimeMillis() - (seconds[i] + 10) * 1000);
			service.awaitLock();
		}
	}

	@Test
	public void screenOffRelocksAndClearsTheScreenLockDelay() throws Exception {
		// Set before start so the service begins in SCREEN_LOCK mode.
		prefs.putInt(PrefKeys.delayExcessKey(), ExcessDelay.SCREEN_LOCK.ordinal());
		LockServiceSupport.LockServiceProbe service = startService();
		ILockService binder = ILockService.Stub.asInterface(service.onBind(new Intent()));
		binder.addPackage(APP);
		service.awaitLock();
		binder.checkPackage(APP); // unlocked by the user
		prefs.putBoolean(PrefKeys.delayExcessScreenKey(), true);
		service.assertHeldBack();

		// Screen off must reset delayExcessScreenKey; reading it with a default of true proves
		// that false was written, and screen on then locks APP again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the registered receiver, which Robolectric delivers through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean(PrefKeys.delayExcessScreenKey(), true));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APP, service.awaitLock().getStringExtra("PackageName"));
	}
}
