/*
 * Covers the permission screen's four rows (usage access, battery, overlay and a vendor hint), the
 * guide shown over the usage access settings, and the About and licence screens. Permission states
 * are set on Robolectric shadows of AppOpsManager, PowerManager and Settings, and the
 * "AccessPermission" pref must follow the usage access row. A change in the system settings is
 * imitated by changing the shadow and then leaving and returning to the screen. The vendor test
 * swaps Build.BRAND by reflection and restores it in finally.
 */
package com.bradarix.applock;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static com.bradarix.applock.UserSteps.idle;
import static com.bradarix.applock.UserSteps.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission guide, the about screen and the licence text. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndAboutTest extends ScreenTest {

	/**
	 * The expected titles of rows 0 to 3, in order.
	 */
	private static final int[] TITLES = {R.string.user_permission_app_access_title,
			R.string.user_permission_battery_title, R.string.user_permission_overlay_title,
			R.string.user_permission_runtime_title};

	private void usageAccess(int mode) {
		// Sets usage access for this app's own uid and package, e.g. MODE_ALLOWED or MODE_IGNORED.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), app.getPackageName(), mode);
	}

	private Intent fromMainMenu(int itemId) {
		LockMainActivity main = start(LockMainActivity.class);
		// Drops every intent already started, so the intent returned is the one the menu item
		// starts.
		while (next() != null) { }
		shadowOf(main).clickMenuItem(itemId);
		return next();
	}

	private static View row(UnLockPermissionActivity a, int index) {
		// index is the row's position among the children of the rows container.
		return ((ViewGroup) a.findViewById(R.id.layout_user_permisson_item_parent)).getChildAt(index);
	}

	private static SwitchCompat rowSwitch(UnLockPermissionActivity a, int index) {
		return (SwitchCompat) row(a, index).findViewById(R.id.switchCompat);
	}

	@Test
	public void grantedUsageAccessShowsOnAndEachMissingRowOpensItsSettingsScreen() {
		usageAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
		ShadowSettings.setCanDrawOverlays(false);
		UnLockPermissionActivity a = follow(fromMainMenu(R.id.menu_help), UnLockPermissionActivity.class);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.layout_user_permisson_item_parent);
		assertEquals(4, rows.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(a.getString(TITLES[i]),
					((TextView) row(a, i).findViewById(R.id.title)).getText().toString());
		}
		// A granted row is on and not clickable, and the pref is written true.
		assertTrue(rowSwitch(a, 0).isChecked());
		assertFalse(rowSwitch(a, 0).isClickable());
		assertTrue(prefs.getBoolean("AccessPermission", false));
		assertFalse(rowSwitch(a, 1).isChecked());
		assertFalse(rowSwitch(a, 2).isChecked());
		// Each missing row opens its own system settings screen, with "package:" plus the package
		// name as data.
		rowSwitch(a, 1).performClick();
		Intent battery = next();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
		assertEquals("package:" + app.getPackageName(), battery.getDataString());
		rowSwitch(a, 2).performClick();
		Intent overlay = next();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		assertEquals("package:" + app.getPackageName(), overlay.getDataString());
		// no vendor brand: the last row is a plain hint without a button
		View vendor = row(a, 3);
		assertEquals(View.GONE, vendor.findViewById(R.id.btn).getVisibility());
		assertEquals(a.getString(R.string.user_permission_runtime_text) + "\n"
						+ a.getString(R.string.user_permission_runtime_text_append),
				((TextView) vendor.findViewById(R.id.tips)).getText().toString());
	}

	@Test
	public void missingUsageAccessOpensItsSettingsWithTheGuideAndIsReadAgainOnResume() {
		usageAccess(AppOpsManager.MODE_IGNORED);
		UnLockPermissionActivity a = start(UnLockPermissionActivity.class);
		// The default true in the pref read below proves false was actually written.
		assertFalse(rowSwitch(a, 0).isChecked());
		assertFalse(prefs.getBoolean("AccessPermission", true));
		// The tap opens the usage access settings; 600 ms later the guide screen is started over
		// them.
		rowSwitch(a, 0).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
		idle(600);
		PermissionGuideActivity guide = follow(next(), PermissionGuideActivity.class);
		assertEquals(a.getString(R.string.permission_guide_usgaccess),
				((TextView) guide.findViewById(R.id.permission_guide_text)).getText().toString());
		// The guide is still open after 1000 ms and has finished after 1600 ms.
		idle(1000);
		assertFalse(guide.isFinishing());
		idle(600);
		assertTrue(guide.isFinishing());
		usageAccess(AppOpsManager.MODE_ALLOWED);
		// On returning the screen reads the access again, so the row and the pref turn on.
		leaveAndReturn(a);
		assertTrue(rowSwitch(a, 0).isChecked());
		assertTrue(prefs.getBoolean("AccessPermission", false));
		// taken back in the system settings: the row is off again and opens the settings once more
		usageAccess(AppOpsManager.MODE_IGNORED);
		leaveAndReturn(a);
		assertFalse(rowSwitch(a, 0).isChecked());
		assertFalse(prefs.getBoolean("AccessPermission", true));
		// Drops the earlier starts so next() returns only what the finger tap below starts.
		while (next() != null) { }
		swipe(rowSwitch(a, 0), 5, 5); // a finger's tap, which a switch that is not clickable ignores
		Intent again = next();
		assertTrue(again != null && Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(again.getAction()));
	}

	@Test
	public void vendorRowHasItsHintAndOpensTheVendorScreen() {
		String brand = Build.BRAND;
		// BRAND is a static final field, so reflection sets it; finally restores it for the tests
		// that follow.
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
		try {
			UnLockPermissionActivity a = start(UnLockPermissionActivity.class);
			View vendor = row(a, 3);
			TextView btn = (TextView) vendor.findViewById(R.id.btn);
			assertEquals(View.VISIBLE, btn.getVisibility());
			assertEquals(a.getString(R.string.user_permission_runtime_text) + "\n"
							+ a.getString(R.string.user_permission_runtime_samsung),
					((TextView) vendor.findViewById(R.id.tips)).getText().toString());
			btn.performClick();
			// The button opens an activity from the package named here for that brand.
			assertEquals("com.samsung.android.sm", next().getComponent().getPackageName());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
		}
	}

	@Test
	public void aboutShowsTheVersionAndTheLicenceText() throws Exception {
		// The About screen shows this version name with a "V" in front, e.g. "V1.0".
		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("1.0", versionName);
		// The About and licence screens below run with Chinese (zh-rCN) resources.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		AboutActivity about = follow(fromMainMenu(R.id.menu_about), AboutActivity.class);
		assertEquals("V" + versionName, ((TextView) about.findViewById(R.id.ver_text)).getText().toString());
		about.findViewById(R.id.about_check_update).performClick();
		AboutProtocalActivity licence = follow(next(), AboutProtocalActivity.class);
		String shown = ((TextView) licence.findViewById(R.id.protocal_text)).getText().toString();
		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		try (InputStream in = app.getAssets().open("protocal.txt")) {
			byte[] buf = new byte[4096];
			// Reads the whole asset in 4 KB chunks; the size check then shows the asset is not
			// empty.
			for (int n; (n = in.read(buf)) != -1; ) asset.write(buf, 0, n);
		}
		assertTrue(asset.size() > 100);
		// The screen shows the asset decoded as UTF-8 with one newline appended.
		assertEquals(new String(asset.toByteArray(), "UTF-8") + "\n", shown);
	}
}
