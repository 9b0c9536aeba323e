/*
 * Drives LockMainActivity's app list in Robolectric against three fake installed apps and a bound
 * LockServiceProbe. Each test opens the activity, reads the rows back as text and taps a row. It
 * then checks the screen, the TableLock rows in the Lock database read straight from disk, and the
 * lock intents the service emits. Without usage access a tap only opens UnLockPermissionActivity;
 * with it a tap locks the app, the lock survives reopening, and a second tap unlocks it.
 */
package com.bradarix.applock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarix.applock.service.AppLockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app list in LockMainActivity, the lock table and the bound service. */
@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

	private static final String SETTINGS = "com.android.settings";
	private static final String CHAT = "com.whatsapp";
	private static final String NOTES = "org.example.notes";
	private Application app;
	private ServiceController<LockServiceSupport.LockServiceProbe> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Settings carries FLAG_SYSTEM and the other two do not; the expected rows put each of the
		// three under a different header.
		install(SETTINGS, "Settings", ApplicationInfo.FLAG_SYSTEM);
		install(CHAT, "Chat", 0);
		install(NOTES, "Notes", 0);
		// Started before any activity opens so the activity can bind to it; tearDown destroys it.
		service = LockServiceSupport.startBoundService();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private void install(String pkg, String label, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.nonLocalizedLabel = label;
		// Each app is registered both as an installed package and as a MAIN/LAUNCHER match, with
		// the same ApplicationInfo in both.
		shadowOf(app.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = label;
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.applicationInfo = pi.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	private ActivityController<LockMainActivity> open() throws Exception {
		// Threads alive before setup are noted, the main looper is drained, and any thread started
		// meanwhile is joined, so work done off the main thread has finished before the rows are
		// read.
		Set<Thread> before = LockServiceSupport.threads();
		ActivityController<LockMainActivity> c = Robolectric.buildActivity(LockMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		LockServiceSupport.joinNewThreads(before);
		return c;
	}

	/** The rows on screen: "# header", or the label and " locked" by the lock icon. */
	private static List<String> rows(LockMainActivity a) {
		ListView list = a.findViewById(R.id.pack_baseList);
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Header rows have no item_lock view; app rows tell locked from unlocked by whether
			// the lock icon's background came from btn_l_lock.
			View lock = row.findViewById(R.id.item_lock);
			TextView text = row.findViewById(lock == null ? R.id.list_head_text : R.id.textView1);
			out.add(lock == null ? "# " + text.getText() : text.getText() + (
					shadowOf(lock.getBackground()).getCreatedFromResId() == R.drawable.btn_l_lock ? " locked" : ""));
		}
		return out;
	}

	private static void tap(LockMainActivity a, String label) {
		ListView list = a.findViewById(R.id.pack_baseList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.textView1);
			// contentEquals because getText returns a CharSequence, not always a String.
			if (t != null && label.contentEquals(t.getText())) {
				// Clicks list_item_layout, the view inside the row, rather than going through the
				// ListView's item click.
				list.getChildAt(i).findViewById(R.id.list_item_layout).performClick();
				return;
			}
		}
		fail("no row " + label);
	}

	private List<String> storedRows() {
		// Opened read-only at the app's own database path, so the check sees what was written to
		// disk.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Lock").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<String>();
		Cursor c = db.rawQuery("select packagename from TableLock", null);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	@Test
	public void withoutPermissionsATapOpensTheGuideAndChangesNothing() throws Exception {
		LockServiceSupport.grantUsageAccess(false); // overlay alone is not enough
		ShadowSettings.setCanDrawOverlays(true);
		LockMainActivity a = open().get();
		List<String> shown = rows(a);
		assertEquals("[# " + a.getString(R.string.update_my_high_lev) + ", Settings, # "
				+ a.getString(R.string.update_my_recommand) + ", Chat, # " + a.getString(R.string.update_pwd_base)
				+ ", Notes]", shown.toString());
		// Clears earlier starts so the next started activity is the one the tap caused.
		shadowOf(app).clearNextStartedActivities();
		tap(a, "Chat");
		assertEquals(UnLockPermissionActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(shown, rows(a));
		// Neither the rows nor the table change when the tap is refused.
		assertTrue(storedRows().isEmpty());
	}

	@Test
	public void withPermissionsATapLocksStoresEncryptedAndTellsTheService() throws Exception {
		LockServiceSupport.grantUsageAccess(true);
		ShadowSettings.setCanDrawOverlays(true);
		LockServiceSupport.LockServiceProbe lockService = service.get();
		ActivityController<LockMainActivity> c = open();
		tap(c.get(), "Chat");
		assertTrue(rows(c.get()).contains("Chat locked"));
		List<String> stored = storedRows();
		assertEquals(1, stored.size());
		// The single stored row is not the plain package name.
		assertNotEquals(CHAT, stored.get(0));
		// With Chat now in front, the service asks for its lock screen and puts the package in the
		// PackageName extra.
		LockServiceSupport.foreground(CHAT);
		assertEquals(CHAT, lockService.awaitLock().getStringExtra("PackageName"));

		c.pause().stop().destroy();
		// A fresh activity must read the lock back from storage.
		c = open();
		assertTrue(rows(c.get()).contains("Chat locked"));
		tap(c.get(), "Chat");
		assertTrue(rows(c.get()).contains("Chat"));
		assertTrue(storedRows().isEmpty());
		// Chat is still in front from the earlier step, yet after unlocking the service no longer
		// locks it.
		lockService.assertHeldBack();
	}

	@Test
	public void aTapBeforeTheServiceConnectsStillLocksAndStores() throws Exception {
		LockServiceSupport.grantUsageAccess(true);
		ShadowSettings.setCanDrawOverlays(true);
		// Binding to AppLockService now fails, so the activity never gets a service connection;
		// the tap must still mark the row locked and store it.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AppLockService.class));
		ActivityController<LockMainActivity> c = open();
		tap(c.get(), "Chat");
		assertTrue(rows(c.get()).contains("Chat locked"));
		assertEquals(1, storedRows().size());
	}
}
