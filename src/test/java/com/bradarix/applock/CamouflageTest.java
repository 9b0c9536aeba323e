/*
 * Drives the camouflage screens and the icon chooser through taps, drawn patterns, typed PINs and
 * swipes, then checks what each leaves in the prefs, which service and activity intents it starts
 * and which launcher alias is enabled. Most screens are reached by opening the main screen's tools
 * tab and following the intent its row starts, so the row order there (0 icon, 1 mask) is relied
 * on. The fake-crash test also runs the lock service through LockServiceSupport and waits on the
 * lock screens it starts rather than on time. The icon test registers an EventBus subscriber and
 * unregisters it in finally, so other tests never receive its events.
 */
package com.bradarix.applock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradarix.applock.event.IconChangedEvent;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.greenrobot.event.EventBus;

import static com.bradarix.applock.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camouflage (fake password, fake crash) and the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class CamouflageTest extends ScreenTest {

	/**
	 * Suffixes in the same order as the icon rows and ticks of the icon test, so index i in all
	 * three arrays means the same choice; each is appended to the package name to form the alias's
	 * component name.
	 */
	private static final String[] ALIASES = {".NoneActivity", ".WeatherActivity", ".EmailActivity", ".FileActivity"};

	/** Opens the tools tab of the main screen and taps its row (0 replace icon, 1 mask). */
	private Intent toolsRow(int row) {
		LockMainActivity main = start(LockMainActivity.class);
		// Switches to the third tab; idle(0) then lets posted work run so the list has its rows
		// before they are read.
		main.findViewById(R.id.tab3_btn).performClick();
		idle(0);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.senior_listview);
		// getChildAt counts only the rows the RecyclerView has laid out, so row is a position
		// among those rows.
		list.getChildAt(row).performClick();
		Intent intent = next();
		return intent;
	}

	private void assertServiceStarted() {
		// Takes the oldest service start not yet read, so a start left over from an earlier step
		// would be checked instead of the latest.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
	}

	private void assertTick(MaskSelectActivity a, int visibleId) {
		for (int id : new int[] {R.id.senior_none_choice, R.id.senior_mask_choice, R.id.senior_exception_choice}) {
			// Exactly one tick is VISIBLE; the other two must be INVISIBLE, not GONE.
			assertEquals(id == visibleId ? View.VISIBLE : View.INVISIBLE, a.findViewById(id).getVisibility());
		}
	}

	@Test
	public void maskSelectTicksTheChoiceOpensTheSetupsAndNoneRestartsTheService() {
		// Type 2 is what the mask setup stores (see the pattern and PIN tests), so the mask tick
		// must be on when the screen opens.
		prefs.put(PrefKeys.camouflageTypeKey(), 2);
		MaskSelectActivity a = follow(toolsRow(1), MaskSelectActivity.class);
		assertTick(a, R.id.senior_mask_choice);
		a.findViewById(R.id.senior_mask_layout).performClick();
		// While the mask is the current choice its row opens nothing; once none is chosen, the
		// same tap opens MaskActivity.
		assertNull("the chosen mask opens nothing", next());
		a.findViewById(R.id.senior_exception_layout).performClick();
		assertEquals(ExceptionActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.senior_none_layout).performClick();
		// Choosing none writes 0 and restarts the service at once, without opening any screen.
		assertEquals(0, prefs.get(PrefKeys.camouflageTypeKey(), -1));
		assertTick(a, R.id.senior_none_choice);
		assertServiceStarted();
		a.findViewById(R.id.senior_mask_layout).performClick();
		assertEquals(MaskActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void fakePatternMustDifferFromTheRealOneAndIsEnteredTwice() {
		// The real password is the pattern type (1) with cells 1-2-3-5; drawing those same cells
		// as the fake one is refused with a toast and the second pad stays GONE.
		prefs.put(PrefKeys.setPwdTypeKey(), 1);
		prefs.put(PrefKeys.graphicPwdKey(), "1235");
		MaskActivity a = start(MaskActivity.class);
		View second = a.findViewById(R.id.set_second_pattern_layout);
		drawPattern((LockPatternView) a.findViewById(R.id.lock_pattern_view_first), 1, 2, 3, 5);
		assertEquals(a.getString(R.string.mask_no_equal), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, second.getVisibility());
		// Advances a second of looper time before drawing again on the same pad.
		idle(1000);
		drawPattern((LockPatternView) a.findViewById(R.id.lock_pattern_view_first), 1, 4, 7, 8, 9);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(a.getString(R.string.mask_sure_pattern),
				((TextView) a.findViewById(R.id.mask_tip_text)).getText().toString());
		// 1-4-7-8 differs from the first entry 1-4-7-8-9, so the screen stays open; only the
		// matching repeat finishes it, storing type 2 and the cells as the string "14789".
		drawPattern((LockPatternView) a.findViewById(R.id.lock_pattern_view_second), 1, 4, 7, 8);
		assertFalse(a.isFinishing());
		idle(1000);
		drawPattern((LockPatternView) a.findViewById(R.id.lock_pattern_view_second), 1, 4, 7, 8, 9);
		assertTrue(a.isFinishing());
		assertEquals(2, prefs.get(PrefKeys.camouflageTypeKey(), 0));
		assertEquals("14789", prefs.get(PrefKeys.camouflagePwdKey(), ""));
		assertServiceStarted();
	}

	@Test
	public void fakePinMustDifferFromTheRealPin() {
		// PIN type 2 with real PIN 1234: the fake 1234 is refused, then 5678 typed on both pads is
		// stored under the same key the fake pattern uses.
		prefs.put(PrefKeys.setPwdTypeKey(), 2);
		prefs.put(PrefKeys.digitalKey(), "1234");
		MaskActivity a = start(MaskActivity.class);
		View first = a.findViewById(R.id.set_first_pin_layout);
		typePin(first, "1234");
		assertEquals(a.getString(R.string.mask_no_equal), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.set_second_pin_layout).getVisibility());
		idle(1000);
		typePin(first, "5678");
		typePin(a.findViewById(R.id.set_second_pin_layout), "5678");
		assertTrue(a.isFinishing());
		assertEquals(2, prefs.get(PrefKeys.camouflageTypeKey(), 0));
		assertEquals("5678", prefs.get(PrefKeys.camouflagePwdKey(), ""));
	}

	@Test
	public void fakeCrashSetupTurnsOnOnlyAfterALongSwipe() {
		ExceptionActivity a = start(ExceptionActivity.class);
		View button = a.findViewById(R.id.exception_lock_btn);
		// A zero width would mean the screen was never laid out and both swipes below would cover
		// no distance.
		assertTrue(button.getWidth() > 0);
		// Half the button's width does not switch the fake crash on: type stays 0 and the screen
		// stays open; a swipe to width - 1 stores type 1, starts the service and finishes.
		swipe(button, 0, button.getWidth() / 2f);
		assertEquals(0, prefs.get(PrefKeys.camouflageTypeKey(), 0));
		assertFalse(a.isFinishing());
		swipe(button, 0, button.getWidth() - 1);
		assertEquals(1, prefs.get(PrefKeys.camouflageTypeKey(), 0));
		assertServiceStarted();
		assertTrue(a.isFinishing());
	}

	@Test
	public void fakeCrashScreenNamesTheAppSendsHomeOnATapAndUnlocksOnASwipe() throws Exception {
		// An installed package with the label "Mail", so the fake crash screen has an app name to
		// show.
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		mail.applicationInfo = new ApplicationInfo();
		mail.applicationInfo.packageName = mail.packageName;
		mail.applicationInfo.nonLocalizedLabel = "Mail";
		shadowOf(app.getPackageManager()).installPackage(mail);
		// Fake crash is type 1, with the 30-second excess delay chosen by its ordinal.
		prefs.put(PrefKeys.camouflageTypeKey(), 1);
		prefs.put(PrefKeys.delayExcessKey(), PrefKeys.ExcessDelay.TIME_30_SEC.ordinal());
		LockServiceSupport.LockServiceProbe service = lockService();
		// lockInFront grants usage access, adds the package to the guarded list through the
		// service's binder, brings it to the front and returns the lock screen intent the service
		// then starts.
		Intent intent = LockServiceSupport.lockInFront(service, "com.example.mail");

		LockExceptActivity tapped = follow(intent, LockExceptActivity.class);
		String text = ((TextView) tapped.findViewById(R.id.exception_app_text)).getText().toString();
		assertTrue(text, text.contains("Mail"));
		View button = tapped.findViewById(R.id.exception_lock_btn);
		// A swipe from 10 to 10 is a tap: it sends the user home and finishes the screen without
		// unlocking.
		swipe(button, 10, 10);
		assertNotNull(nextStartedHome());
		assertTrue(tapped.isFinishing());
		// The package is still in front, so the service locks it again; awaitLock first waits for
		// a fresh monitor pass, so the intent is one started after the tap.
		intent = service.awaitLock();

		LockExceptActivity swiped = follow(intent, LockExceptActivity.class);
		// Taken before the swipe, so the stored excess time must be at or after it.
		long before = System.currentTimeMillis();
		button = swiped.findViewById(R.id.exception_lock_btn);
		swipe(button, 0, button.getWidth() - 1);
		assertTrue(swiped.isFinishing());
		assertTrue(prefs.getLong(PrefKeys.excessCurTimeKey(), 0) >= before);
		prefs.put(PrefKeys.excessCurTimeKey(), 0L); // no delay left: only the unlock holds the lock screen back
		// assertHeldBack waits for two monitor passes after a settling one and checks that none of
		// them started a lock screen.
		service.assertHeldBack();
		// Unlike the tap, the unlocking swipe does not send the user home.
		assertNull(nextStartedHome());
	}

	private Intent nextStartedHome() {
		// Reads started intents until one has the HOME category, dropping the others; returns null
		// once none are left.
		for (Intent i; (i = next()) != null; ) {
			if (i.hasCategory(Intent.CATEGORY_HOME)) return i;
		}
		return null;
	}

	/**
	 * Counts IconChangedEvent posts; EventBus finds onEvent by its public name, so the class and
	 * method stay public.
	 */
	public static class IconEvents {
		public int count;
		public void onEvent(IconChangedEvent e) { count++; }
	}

	@Test
	public void iconChoiceEnablesExactlyItsAliasMovesTheTickAndPostsTheEvent() {
		IconEvents events = new IconEvents();
		EventBus.getDefault().register(events);
		try {
			ReplaceIconActivity a = follow(toolsRow(0), ReplaceIconActivity.class);
			int[] rows = {R.id.icon_default_layout, R.id.icon_weather_layout, R.id.icon_email_layout, R.id.icon_file_layout};
			int[] ticks = {R.id.icon_default_chose, R.id.icon_weather_chose, R.id.icon_email_chose, R.id.icon_file_chose};
			assertEquals(View.VISIBLE, a.findViewById(ticks[0]).getVisibility());
			PackageManager pm = app.getPackageManager();
			int posted = 0;
			// Starting from the default (0), the order 2, 1, 3, 0 visits every alias and each
			// click changes the choice, so each must post exactly one event.
			for (int chosen : new int[] {2, 1, 3, 0}) {
				a.findViewById(rows[chosen]).performClick();
				assertEquals(++posted, events.count);
				for (int i = 0; i < ALIASES.length; i++) {
					// After each choice only the chosen alias is enabled and every other one is
					// disabled, and the visible tick follows the same index.
					int state = pm.getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + ALIASES[i]));
					assertEquals(ALIASES[i], i == chosen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
					assertEquals(i == chosen ? View.VISIBLE : View.INVISIBLE, a.findViewById(ticks[i]).getVisibility());
				}
				List<ResolveInfo> launchers = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
				// The launcher query then resolves to one activity only, e.g. after choosing 2 its
				// name is the package name + ".EmailActivity".
				assertEquals(1, launchers.size());
				assertEquals(app.getPackageName() + ALIASES[chosen], launchers.get(0).activityInfo.name);
			}
			// Row 0 is the current choice after the loop, so this click must post nothing.
			a.findViewById(rows[0]).performClick();
			assertEquals("the chosen icon again posts nothing", posted, events.count);
			a.findViewById(rows[1]).performClick();
			// A new instance of the screen ticks row 1, so the last choice outlives the activity
			// that made it.
			ReplaceIconActivity again = start(ReplaceIconActivity.class);
			assertEquals(View.VISIBLE, again.findViewById(ticks[1]).getVisibility());
			assertEquals(View.INVISIBLE, again.findViewById(ticks[0]).getVisibility());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}
}
