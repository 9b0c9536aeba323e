/*
 * Lists up to four permission items (usage access, battery-optimization exemption, overlay drawing
 * and vendor background running), each built from the same row layout and keyed by its index 0 to
 * 3. That index is the tag on each row's switch and button and the key in itemViews, and onClick
 * uses it to pick which settings screen or request to open. Rows are built once in onCreate, gated
 * by API level. Their checked state is reread from the system in every onResume, so returning from
 * a settings screen updates the switches, and the usage-access result is also stored under the
 * "AccessPermission" preference.
 */
package com.bradarix.applock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.SystemSettingsHelper;

public class UnLockPermissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel to textIds: position i holds the title for item i, so both arrays must keep the
     * same order and length, which also sets how many items initItems tries to add.
     */
    private final int[] titleIds = new int[]{
            R.string.user_permission_app_access_title,
            R.string.user_permission_battery_title,
            R.string.user_permission_overlay_title,
            R.string.user_permission_runtime_title};

    private final int[] textIds = new int[]{
            R.string.user_permission_app_access_text,
            R.string.user_permission_battery_text,
            R.string.user_permission_overlay_text,
            R.string.user_permission_runtime_text};

    //用户授权相关Handler
    private Handler handler = new Handler();

    /**
     * Maps item index to its inflated row. refreshItemState reads rows from here, so it may only
     * be asked for indices that addPermissionItem actually added.
     */
    private SparseArray itemViews = new SparseArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlockpermission);
        initToolbar();
        initItems();

    }


    /**
     * 显示tip引导相关
     */
    private void addPermissionItem(LinearLayout permssionLayout, int index) {
        // Battery item 1 is skipped below API 23, and overlay item 2 is skipped below API 29; the
        // second check also covers API 23 to 28. For example, on API 28 only items 0, 1 and 3 are
        // added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (index == 1) return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (index == 2) return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (index == 2) return;
        }

        View view = View.inflate(this, R.layout.layout_user_permssion_item, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tips = (TextView) view.findViewById(R.id.tips);
        TextView btn = (TextView) view.findViewById(R.id.btn);
        SwitchCompat switchCompat = view.findViewById(R.id.switchCompat);

        // Item 3 depends on the vendor. On restrictive vendors, Xiaomi gets a switch and others
        // get a button to vendor settings, plus a vendor tip. Elsewhere neither control shows,
        // only the tip with the runtime text appended.
        if (index == 3) {
            if (SystemSettingsHelper.isRestrictiveVendorDevice()) {
                if (SystemSettingsHelper.isXiaomiDevice()) {
                    switchCompat.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                } else {
                    switchCompat.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                }
                setPermissionTip(tips, textIds[index]);
            } else {
                switchCompat.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                tips.setText(getResources().getString(textIds[index]) + "\n" + getResources().getString(R.string.user_permission_runtime_text_append));
            }

        } else {
            // Items 0 to 2 use the switch as their control and never show the button.
            switchCompat.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
            tips.setText(textIds[index]);
        }


        title.setText(titleIds[index]);
        // Both controls carry the index as their tag; onClick casts it back to int to choose the
        // action.
        btn.setTag(index);
        btn.setOnClickListener(this);
        switchCompat.setTag(index);
        switchCompat.setOnClickListener(this);
        permssionLayout.addView(view);
        itemViews.put(index, view);

    }

    private void setPermissionTip(TextView tipView, int tipId) {
        String tips = getResources().getString(tipId);
        // At most one vendor line is appended, checked in the order vivo, OPPO, Samsung; other
        // devices get the base text only.
        if (SystemSettingsHelper.isVivoDevice()) {
            tips += "\n" + getResources().getString(R.string.user_permission_runtime_vivo);
        } else if (SystemSettingsHelper.isOppoDevice()) {
            tips += "\n" + getResources().getString(R.string.user_permission_runtime_oppo);
        } else if (SystemSettingsHelper.isSamsungDevice()) {
            tips += "\n" + getResources().getString(R.string.user_permission_runtime_samsung);
        }
        tipView.setText(tips);
    }

    private void refreshItemState(int index) {
        // Gives null for an index never added, so callers must follow the same API gates as
        // addPermissionItem.
        View view = (View) itemViews.get(index);
        TextView btn = (TextView) view.findViewById(R.id.btn);
        SwitchCompat switchCompat = view.findViewById(R.id.switchCompat);

        // An item counts as granted only when its own check passes; item 3 can only be reported
        // granted on Xiaomi, where the background-operation check applies.
        if ((index == 0 && LockHelper.hasUsageStatsPermission(context))
                || (index == 1 && isBatteryIgnored())
                || (index == 2 && LockHelper.canDrawOverlays(this))
                || (index == 3 && SystemSettingsHelper.isXiaomiDevice() && SystemSettingsHelper.isBackgroundOpAllowed(this))) {
            // A granted switch is checked and made unclickable so it cannot be toggled off from
            // here; for item 0 the preference records the grant.
            switchCompat.setClickable(false);
            switchCompat.setChecked(true);

            if (index == 0) {
                preferences.putBoolean("AccessPermission", true);
            }

        } else {
            // When not granted, the switch is re-enabled and unchecked, which also undoes a toggle
            // made before leaving for settings, and the button gets its quick-set look back.
            switchCompat.setClickable(true);
            switchCompat.setChecked(false);
            btn.setEnabled(true);
            btn.setText(R.string.user_permission_quickly_set);
            btn.setBackgroundResource(R.drawable.about_btn_selector);
            btn.setTextColor(getResources().getColor(android.R.color.white));

            if (index == 0) {
                preferences.putBoolean("AccessPermission", false);
            }
        }
    }

    private void refreshItemStates() {
        // These gates match addPermissionItem: item 1 is refreshed only from API 23 and item 2
        // only from API 29, so their rows exist in itemViews. Item 3 is refreshed only on Xiaomi,
        // where its row shows a switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refreshItemState(0);
            if (SystemSettingsHelper.isXiaomiDevice()) {
                refreshItemState(3);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            refreshItemState(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            refreshItemState(2);

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_help);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
    }

    private void initItems() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_user_permisson_item_parent);
        for (int i = 0; i < titleIds.length; i++) {
            addPermissionItem(linearLayout, i);
        }

        ImageView backgroundSetImgView = findViewById(R.id.user_permisson_image);
        // The background-run guide with its screenshot is shown only on Xiaomi and Huawei devices.
        if (SystemSettingsHelper.isXiaomiDevice()) {
            View view = findViewById(R.id.user_permisson_background_run_set);
            view.setVisibility(View.VISIBLE);
            backgroundSetImgView.setBackgroundResource(R.drawable.permission_xm);
        } else if (SystemSettingsHelper.isHuaweiDevice()) {
            View view = findViewById(R.id.user_permisson_background_run_set);
            view.setVisibility(View.VISIBLE);
            backgroundSetImgView.setBackgroundResource(R.drawable.permission_hw);
        }

    }

    private boolean isBatteryIgnored() {
        // Below API 23, or without a PowerManager, this reports false.
        boolean ignored = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return ignored;
    }

    private void openRomSettings() {
        // Only the first matching vendor's settings screen is opened; other devices get no action.
        if (SystemSettingsHelper.isHuaweiDevice()) {
            SystemSettingsHelper.openHuaweiStartupManager();
        } else if (SystemSettingsHelper.isSamsungDevice()) {
            SystemSettingsHelper.openSamsungSmartManager();
        } else if (SystemSettingsHelper.isXiaomiDevice()) {
            SystemSettingsHelper.openMiuiPermissionEditor();
        } else if (SystemSettingsHelper.isVivoDevice()) {
            SystemSettingsHelper.openVivoBgStartupManager();
        } else if (SystemSettingsHelper.isOppoDevice()) {
            SystemSettingsHelper.openOppoStartupManager();
        }
    }


    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing starts when overlay drawing is already allowed. The result for request code
            // 2 is not read; the switch updates in onResume.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * 打开临时授权引导
     */
    private void openPermissionGuide() {
        // Opens the usage-access settings first, then 500 ms later starts PermissionGuideActivity
        // with request code 100 and no transition animation.
        LockHelper.openUsageAccessSettings(activity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, PermissionGuideActivity.class);
                        activity.startActivityForResult(intent, 100);
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }, 500L);
    }


    public void requestIgnoreBatteryOptimizations() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are not inspected here; onResume rereads every granted state instead.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
            case R.id.switchCompat:
                // Switch and button share this path, so a tap on either starts the same request
                // for that item.
                int index = (int) view.getTag();
                if (index == 0) {
                    openPermissionGuide();
                } else if (index == 1) {
                    requestIgnoreBatteryOptimizations();
                } else if (index == 3) {
                    openRomSettings();
                } else if (index == 2) {
                    requestOverlayPermission();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through exitWithAnimation and is consumed, so the default handling does not
        // also run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the grants on every return, including after a settings screen opened from this
        // page.
        refreshItemStates();
    }
}
