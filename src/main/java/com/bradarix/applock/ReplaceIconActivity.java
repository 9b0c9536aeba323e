/*
 * Lets the user pick one of four launcher icons, each backed by a component named package name
 * plus a suffix. Index i ties together iconSuffixes, iconNameResIds, iconLayouts and checkViews.
 * Selecting an icon disables all four components, enables the chosen one and kills the launchers'
 * background processes so the home screen reloads. It then posts an IconChangedEvent and stores
 * the icon's name in preferences. onCreate must run initState and findIconViews before any click
 * or before onResume calls refreshSelection.
 */
package com.bradarix.applock;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.bradarix.applock.event.IconChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReplaceIconActivity extends BaseActivity {

	/**
	 * These are parallel to iconNameResIds and to the four view slots created in initState; all
	 * must keep the same length and order.
	 */
	public static final String[] iconSuffixes = { ".NoneActivity", ".WeatherActivity", ".EmailActivity",
			".FileActivity" };
	public static final int[] iconNameResIds = { R.string.replace_icon_1, R.string.replace_icon_2,
			R.string.replace_icon_3, R.string.replace_icon_4 };
	private PackageManager packageManager;
	/**
	 * Static, so it outlives a single screen instance; initState recomputes it from the component
	 * states each time.
	 */
	private static int selectedIndex;
	public String basePackage;
	private View[] iconLayouts;
	private View[] checkViews;

	/**
	 * The highlight is redrawn first. Then every component, including the chosen one, is disabled,
	 * and only the chosen one is enabled again. DONT_KILL_APP keeps this process running through
	 * the change.
	 */
	private void selectIcon(int position) {
		selectedIndex = position;
		refreshSelection();
		disableAllIcons();

		ComponentName componentName = new ComponentName(context, basePackage + iconSuffixes[position]);
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		restartLauncher();
	}

	private void disableAllIcons() {
		for (int i = 0; i < iconSuffixes.length; i++) {
			ComponentName componentName = new ComponentName(context, basePackage + iconSuffixes[i]);
			packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Returns the first component not explicitly DISABLED; a component in its default state also
	 * counts. If all four are disabled, it falls back to 0.
	 */
	private int findCurrentIcon() {
		int setting = 0;
		for (int i = 0; i < iconSuffixes.length; i++) {
			ComponentName iconComponent = new ComponentName(context, basePackage + iconSuffixes[i]);
			setting = packageManager.getComponentEnabledSetting(iconComponent);
			if (setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				return i;
			}
		}
		return 0;
	}

	private void initState() {
		packageManager = getPackageManager();
		basePackage = getPackageName();
		iconLayouts = new View[4];
		checkViews = new View[4];
		selectedIndex = findCurrentIcon();
	}

	private void bindClickListeners() {
		for (int i = 0; i < iconLayouts.length; i++) {
			iconLayouts[i].setOnClickListener(new IconClickListener(i));
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.setting_replace_icon);
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitWithAnimation();
			}
		});
	}

	private void findIconViews() {
		iconLayouts[0] = findViewById(R.id.icon_default_layout);
		checkViews[0] = findViewById(R.id.icon_default_chose);
		iconLayouts[1] = findViewById(R.id.icon_weather_layout);
		checkViews[1] = findViewById(R.id.icon_weather_chose);
		iconLayouts[2] = findViewById(R.id.icon_email_layout);
		checkViews[2] = findViewById(R.id.icon_email_chose);
		iconLayouts[3] = findViewById(R.id.icon_file_layout);
		checkViews[3] = findViewById(R.id.icon_file_chose);
	}

	private void restartLauncher() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Every activity that answers the home intent is treated as a launcher. Before FROYO, the
		// first one is restarted and the loop stops; otherwise each launcher's background
		// processes are killed in turn.
		List<ResolveInfo> homeList = packageManager.queryIntentActivities(homeIntent, 0);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		for (ResolveInfo launcherInfo : homeList) {
			if (launcherInfo.activityInfo == null) {
				continue;
			}
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				activityManager.restartPackage(launcherInfo.activityInfo.packageName);
				return;
			}
			activityManager.killBackgroundProcesses(launcherInfo.activityInfo.packageName);
		}
	}

	private void refreshSelection() {
		for (int i = 0; i < iconLayouts.length; i++) {
			// Unselected slots get a flat colour and a hidden check; only selectedIndex gets the
			// framed drawable and a visible check.
			iconLayouts[i].setBackgroundColor(0xff2e3740);
			checkViews[i].setVisibility(View.INVISIBLE);
		}
		iconLayouts[selectedIndex].setBackgroundResource(R.drawable.replace_icon_bg_rect);
		checkViews[selectedIndex].setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_icon);
		initState();
		findIconViews();

		setupToolbar();
		bindClickListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSelection();
	}

	private class IconClickListener implements View.OnClickListener {
		private int position;

		private IconClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Clicking the current icon does nothing, so components and launchers are changed only
			// on a real switch.
			if (selectedIndex != position) {
				selectIcon(position);
				IconChangedEvent iconChangedEvent = new IconChangedEvent();
				resources.getString(iconNameResIds[position]);
				EventBus.getDefault().post(iconChangedEvent);
				// Records that an icon was chosen and stores the icon's display name under
				// "UpIconTipsText".
				preferences.put("isSetUpIcon", true);
				preferences.put("UpIconTipsText", resources.getString(iconNameResIds[position]));
			}
		}
	}
}
