/*
 * Main screen shown after unlocking: a two-page pager (app list, then tools) under a tab bar whose
 * text colours and sliding indicator line follow the pager. onCreate inflates the binding, then
 * runs initToolbarAndPager and then initTabs; the page listener reads the tab TextViews that
 * initTabs assigns, so they are only touched once paging events arrive. Each onResume stores the
 * current usage-access and overlay permission state in preferences. The back key needs two presses
 * within 1500 ms to close every activity, and onDestroy clears cache files on a background thread.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.binding.LockMainBinding;
import com.bradarix.applock.binding.TabBarBinding;
import com.bradarix.applock.util.LockHelper;

public class LockMainActivity extends BaseActivity implements View.OnClickListener {

	private View indicatorLine;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private int indicatorWidth;
	private TextView tabOneText;
	private LockMainBinding binding;
	/**
	 * Starts at 0, so the first back press always lands in the toast branch of onKeyDown.
	 */
	private long lastBackPressTime;
	private TextView tabTwoText;

	private void initToolbarAndPager() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		indicatorLine = findViewById(R.id.line);
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		// One indicator slot per tab, so each is half the screen; on a 1080 px wide display the
		// line is 540 px.
		indicatorWidth = windowWidth / 2;
		indicatorLine.getLayoutParams().width = indicatorWidth;
		indicatorLine.requestLayout();

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tabOneText.setTextColor(resources.getColor(R.color.tab_text_p));
					tabTwoText.setTextColor(resources.getColor(R.color.tab_text_n));
					break;
				case 1:
					tabOneText.setTextColor(resources.getColor(R.color.tab_text_n));
					tabTwoText.setTextColor(resources.getColor(R.color.tab_text_p));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffsetPixels / 2 is integer division done before the float conversion;
				// the line moves half the page distance because it is half as wide as a page.
				// Example on a 1080 px screen: position 0 dragged halfway gives 540 * 0 + 540 / 2
				// = 270.
				float translationX = indicatorWidth * position + positionOffsetPixels / 2;
				// Zero duration makes the line follow the finger directly instead of easing.
				com.nineoldandroids.view.ViewPropertyAnimator.animate(indicatorLine).translationX(translationX).setDuration(0L);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		trackLoginCount();
	}

	private void initTabs() {
		TabBarBinding tabBar = binding.layoutLockMainTab;
		tabOneText = tabBar.tab1Btn;
		tabTwoText = tabBar.tab3Btn;
		tabOneText.setOnClickListener(this);
		tabTwoText.setOnClickListener(this);
	}

	/**
	 * Counts launches only on Lollipop and later, and only once usage access is granted. The rate
	 * dialog appears when the stored count is 1, so on the second counted launch. The count keeps
	 * rising afterwards, so the dialog is not shown again.
	 */
	private void trackLoginCount() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		boolean hasAccessPermission = LockHelper.hasUsageStatsPermission(context);
		if (!hasAccessPermission) {
			return;
		}
		int loginCount = preferences.get("logintime", 0);
		if (loginCount == 1) {
			LockHelper.showRateDialog(context);
		}
		loginCount++;
		preferences.put("logintime", loginCount);
	}

	/**
	 * Left empty so the default finish never runs; the back key is handled in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab3_btn:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = LockMainBinding.inflate(getLayoutInflater());
		View root = binding.getRootView();
		setContentView(root);
		setStatusBarColor(R.color.first_set_status_bar);
		initToolbarAndPager();
		initTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_lock_main, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_feedback);
		// The feedback entry is inflated from the menu resource but kept hidden.
		menuItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cache clearing runs off the UI thread so teardown is not held up by file work.
		new Thread(new Runnable() {

			@Override
			public void run() {
				LockHelper.clearCacheFiles();
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			// If more than 1500 ms have passed since the last press, a toast is shown and the time
			// is recorded. A second press inside that window closes every activity through the
			// application instance.
			if (curTime - lastBackPressTime > 1500) {
				ToastThrottle.showToast(context, R.string.exit_lock_app);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				LockApplication.getInstance().finishActivities();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The three checks are independent and each falls through to super, so the item still
		// reaches the default handling.
		if (item.getItemId() == R.id.menu_setup) {
			Intent intent = new Intent(context, SettingActivity.class);
			LockHelper.addFlagsForPermission(intent);
			activity.startActivity(intent);
			overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
		}
		if (item.getItemId() == R.id.menu_help) {
			LockHelper.startUnlockPermission(this);
		}
		if (item.getItemId() == R.id.menu_about) {
			Intent intent = new Intent(context, AboutActivity.class);
			LockHelper.addFlagsForPermission(intent);
			context.startActivity(intent);
			overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so the stored flags match the state when returning from system
		// settings. Overlay state is recorded only on Android Q and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			boolean hasUsageStatsPermission = LockHelper.hasUsageStatsPermission(context);
			if (hasUsageStatsPermission) {
				preferences.put("AccessPermission", true);
			} else {
				preferences.put("AccessPermission", false);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (LockHelper.canDrawOverlays(context)) {
				preferences.put("OverlayPermission", true);
			} else {
				preferences.put("OverlayPermission", false);
			}
		}

	}

	/**
	 * Pages are built on demand: position 0 is the app list and position 1 is the tools page.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int pos) {
			if (pos == 0) {
				return new AppListFragment();
			}
			if (pos == 1) {
				return new LockToolsFragment();
			}
			// Not reached in practice, because getCount limits positions to 0 and 1.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed whenever notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			return super.instantiateItem(container, position);
		}
	}
}
