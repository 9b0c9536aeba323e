/*
 * Shows the lock settings screen, whose layout and toggles depend on the stored lock type: 1 uses
 * the pattern layout, 2 the PIN layout, and any other value the time layout. onCreate runs
 * initState, which inflates the layout, reads the matching flags, registers with EventBus and
 * binds AppLockService. It then runs initViews, which finds views and sets switch states, and
 * bindListeners, which writes each change straight to preferences. Each step needs what the
 * previous one set. A SettingChangedEvent repeats the steps against a newly inflated layout. The
 * lock-type and delay popups share one click listener.
 */
package com.bradarix.applock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.fileguard.DimensionUtil;
import app.fileguard.Log;
import app.fileguard.ToastThrottle;
import com.bradarix.applock.event.IconChangedEvent;
import com.bradarix.applock.event.SettingChangedEvent;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    /**
     * Rows present in every layout; lockLayout opens the lock-type popup.
     */
    private View lockLayout;
    private View modifyLayout;
    private View securityLayout;

    /**
     * Rows for a single lock type. initViews assigns each only when lockMode matches, so the rest
     * stay null.
     */
    private View patternDisplayLayout;
    private View patternVibrationLayout;
    private View timeReverseLayout;
    private View randomKeyboardLayout;
    private View timeLayout;

    private SwitchCompat timeSwitch;
    private SwitchCompat patternDisplaySwitch;

    private SwitchCompat patternVibrationSwitch;
    private SwitchCompat timeReverseSwitch;
    private SwitchCompat randomKeyboardSwitch;

    private FingerprintIdentify fingerprintIdentify;
    private SwitchCompat fingerprintSwitch;
    private View fingerprintLayout;

    /**
     * In-memory copies of preference flags, used to set the switches' starting states. The
     * pattern, PIN time-lock and fingerprint listeners update them together with the preference.
     */
    private boolean fingerprintEnabled;
    private boolean patternDisplayEnabled;
    private boolean patternVibrationEnabled;
    private boolean timeReverseEnabled;
    private boolean randomKeyboardEnabled;
    private boolean timeLockEnabled;
    /**
     * Read from setPwdTypeKey with default 0. The value 0, or any value other than 1 or 2, gets
     * the time layout.
     */
    private int lockMode;

    private final String tag = SettingActivity.class.getSimpleName();

    private PopupWindow lockPopup;
    /**
     * Handles clicks from both popups. A delay item stores its ExcessDelay ordinal and refreshes
     * the label. The three timed choices also reset the stored excess time to 0. Exit-app leaves
     * that time alone, and screen-lock instead sets delayExcessScreenKey to false.
     */
    View.OnClickListener excessMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_3_min:
                    dismissExcessPopup();
                    preferences.put(PrefKeys.delayExcessKey(),
                            PrefKeys.ExcessDelay.TIME_3_MIN.ordinal());
                    updateExcessText(PrefKeys.ExcessDelay.TIME_3_MIN.ordinal());
                    preferences.put(PrefKeys.excessCurTimeKey(), 0L);
                    break;
                case R.id.layout_10_min:
                    dismissExcessPopup();
                    preferences.put(PrefKeys.delayExcessKey(),
                            PrefKeys.ExcessDelay.TIME_10_MIN.ordinal());
                    updateExcessText(PrefKeys.ExcessDelay.TIME_10_MIN.ordinal());
                    preferences.put(PrefKeys.excessCurTimeKey(), 0L);
                    break;
                case R.id.layout_30_sec:
                    dismissExcessPopup();
                    preferences.put(PrefKeys.delayExcessKey(),
                            PrefKeys.ExcessDelay.TIME_30_SEC.ordinal());
                    updateExcessText(PrefKeys.ExcessDelay.TIME_30_SEC.ordinal());
                    preferences.put(PrefKeys.excessCurTimeKey(), 0L);

                    break;
                case R.id.layout_exit_app:
                    dismissExcessPopup();
                    preferences.put(PrefKeys.delayExcessKey(),
                            PrefKeys.ExcessDelay.EXIT_APP.ordinal());
                    updateExcessText(PrefKeys.ExcessDelay.EXIT_APP.ordinal());
                    break;

                case R.id.layout_screen_lock:
                    dismissExcessPopup();
                    preferences.put(PrefKeys.delayExcessKey(),
                            PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal());
                    updateExcessText(PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal());
                    preferences.put(PrefKeys.delayExcessScreenKey(), false);
                    break;
                // Picking the lock type already in use only closes the popup. Any other pick opens
                // LockChoiceActivity with the requested type (1 here, 2 for PIN, 3 for time) and
                // this class's tag as the caller.
                case R.id.layout_lock_pattern:
                    dismissLockPopup();
                    if (lockMode != 1) {
                        Intent intent = new Intent(context, LockChoiceActivity.class);
                        intent.putExtra(PrefKeys.setPwdTypeKey(), 1);
                        intent.putExtra(LockChoiceActivity.class.getSimpleName(), tag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        activity.overridePendingTransition
                                (R.anim.transition_left_in, R.anim.transition_left_out);
                    }

                    break;
                case R.id.layout_lock_pin:

                    dismissLockPopup();
                    if (lockMode != 2) {
                        Intent intent = new Intent(context, LockChoiceActivity.class);
                        intent.putExtra(PrefKeys.setPwdTypeKey(), 2);
                        intent.putExtra(LockChoiceActivity.class.getSimpleName(), tag);
                        LockHelper.addFlagsForPermission(intent);
                        context.startActivity(intent);
                        activity.overridePendingTransition
                                (R.anim.transition_left_in, R.anim.transition_left_out);
                    }
                    break;
                case R.id.layout_lock_time:
                    dismissLockPopup();
                    if (lockMode != 3) {
                        Intent intent = new Intent(context, LockChoiceActivity.class);
                        intent.putExtra(PrefKeys.setPwdTypeKey(), 3);
                        intent.putExtra(LockChoiceActivity.class.getSimpleName(), tag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        activity.overridePendingTransition
                                (R.anim.transition_left_in, R.anim.transition_left_out);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cached delay popup. It is set to null on dismiss, so the next show builds a new one.
     */
    private PopupWindow excessPopup;

    private void dismissExcessPopup() {
        if (excessPopup != null) {
            excessPopup.dismiss();
            excessPopup = null;
        }
    }

    /**
     * Maps a stored ExcessDelay ordinal to its label. An index at or past the label array's length
     * leaves the text unchanged.
     */
    private void updateExcessText(int index) {
        TextView tvExcess = (TextView) findViewById(R.id.setting_excess_chose_text);
        if (index < PrefKeys.excessOptionLabels.length) {
            tvExcess.setText(resources.getString(PrefKeys.excessOptionLabels[index]));
        }
    }

    private void dismissLockPopup() {
        if (lockPopup != null) {
            lockPopup.dismiss();
            lockPopup = null;
        }
    }

    /**
     * Reads lockMode and inflates the matching layout, which must happen before any findViewById.
     * This is the only place that registers with EventBus and binds AppLockService; onDestroy
     * undoes both.
     */
    private void initState() {
        EventBus.getDefault().register(this);
        lockMode = preferences.get(PrefKeys.setPwdTypeKey(), 0);
        if (lockMode == 2) {
            setContentView(R.layout.activity_setting_pin);
            timeLockEnabled = preferences.get(PrefKeys.timePwdKey(), false);
        } else {
            if (lockMode == 1) {
                setContentView(R.layout.activity_setting_pattern);
                patternDisplayEnabled = preferences.get(PrefKeys.isDisplayKey(), true);
                patternVibrationEnabled = preferences.get(PrefKeys.vibrationKey(), false);
            } else {
                setContentView(R.layout.activity_setting_time);
                timeReverseEnabled = preferences.get(PrefKeys.reversePwsKey(), false);
                randomKeyboardEnabled = preferences.get(PrefKeys.randomKeyboardKey(), false);
            }
        }
        // Read for every lock type, because initFingerprint runs whatever layout was chosen.
        fingerprintEnabled = preferences.get(PrefKeys.fingerPrintKey(), false);
        setupToolbar();

        Intent service = new Intent(context, AppLockService.class);
        // The bind goes through the application context, and onDestroy unbinds through that same
        // context.
        LockApplication.appContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Makes the same layout choice as initState, but does not register or bind again, and
     * fingerprintEnabled keeps its in-memory value. setContentView replaces every view, so
     * initViews and bindListeners must run again afterwards.
     */
    private void reloadState() {
        lockMode = preferences.get(PrefKeys.setPwdTypeKey(), 0);
        if (lockMode == 2) {
            setContentView(R.layout.activity_setting_pin);
            timeLockEnabled = preferences.get(PrefKeys.timePwdKey(), false);
        } else {
            if (lockMode == 1) {
                setContentView(R.layout.activity_setting_pattern);
                patternDisplayEnabled = preferences.get(PrefKeys.isDisplayKey(), true);
                patternVibrationEnabled = preferences.get(PrefKeys.vibrationKey(), false);
            } else {
                setContentView(R.layout.activity_setting_time);
                timeReverseEnabled = preferences.get(PrefKeys.reversePwsKey(), false);
                randomKeyboardEnabled = preferences.get(PrefKeys.randomKeyboardKey(), false);
            }
        }
        setupToolbar();
    }

    private void bindListeners() {
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockPopup();
            }
        });

        // The modify and security rows get handlers only when lockMode is not 3.
        if (lockMode != 3) {
            modifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the password does nothing while time lock is on. No type extra is
                    // sent, only the caller tag.
                    if (!timeLockEnabled) {
                        Intent intent = new Intent(context, LockChoiceActivity.class);
                        intent.putExtra(LockChoiceActivity.class.getSimpleName(), tag);
                        LockHelper.addFlagsForPermission(intent);
                        context.startActivity(intent);
                        activity.overridePendingTransition
                                (R.anim.transition_left_in, R.anim.transition_left_out);

                    }
                }
            });

            securityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SecurityActivity.class);
                    LockHelper.addFlagsForPermission(intent);
                    // SecurityActivity reads this true extra, under its own simple name, as its
                    // setting mode; it then prefills and returns here on save.
                    intent.putExtra(SecurityActivity.class.getSimpleName(), true);
                    context.startActivity(intent);
                    activity.overridePendingTransition
                            (R.anim.transition_left_in, R.anim.transition_left_out);
                }
            });
        }

        // PIN layout. Each row forwards its click through performClick, so tapping anywhere on the
        // row toggles the switch and fires its listener.
        if (lockMode == 2) {
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeSwitch.performClick();
                }
            });
            timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    timeLockEnabled = isChecked;
                    preferences.put(PrefKeys.timePwdKey(), timeLockEnabled);
                    // Reset the camouflage type when it shares the PIN password
                    if (!timeLockEnabled && preferences.get(PrefKeys.camouflageTypeKey(),
                            0) == 2
                            && preferences.get(PrefKeys.camouflagePwdKey(), "").equals(
                                    preferences.get(PrefKeys.digitalKey(), ""))) {
                        // Trace: with camouflage type 2 and a camouflage password equal to the
                        // stored digital password, turning time lock off shows the toast and sets
                        // the type to 0. Turning it on, any other type, or a different password
                        // leaves the type as is.
                        ToastThrottle.showToast(context, R.string.choice_reset_mask);
                        preferences.put(PrefKeys.camouflageTypeKey(),
                            0);
                    }
                }
            });
        } else {
            if (lockMode == 1) {
                patternDisplayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        patternDisplaySwitch.performClick();
                    }
                });
                patternDisplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        patternDisplayEnabled = isChecked;
                        preferences.put(PrefKeys.isDisplayKey(), patternDisplayEnabled);
                    }
                });
                patternVibrationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        patternVibrationSwitch.performClick();
                    }
                });
                patternVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        patternVibrationEnabled = isChecked;
                        preferences.put(PrefKeys.vibrationKey(), patternVibrationEnabled);
                    }
                });
            } else if (lockMode == 3) {
                // Time layout. These two listeners only write preferences; timeReverseEnabled and
                // randomKeyboardEnabled keep the values read at load.
                timeReverseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeReverseSwitch.performClick();
                    }
                });
                timeReverseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        preferences.put(PrefKeys.reversePwsKey(), isChecked);
                    }
                });
                randomKeyboardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        randomKeyboardSwitch.performClick();
                    }
                });
                randomKeyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        preferences.put(PrefKeys.randomKeyboardKey(), isChecked);
                    }
                });
            }
        }
    }

    /**
     * The toolbar arrow leaves through exitWithAnimation, the same path onKeyDown takes for back.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_setup);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
    }

    /**
     * Switches get their loaded values here, before bindListeners attaches listeners, so these
     * setChecked calls write nothing back to preferences.
     */
    private void initViews() {
        lockLayout = findViewById(R.id.setting_lock_layout);
        modifyLayout = findViewById(R.id.setting_modify_layout);
        securityLayout = findViewById(R.id.setting_security_layout);

        if (lockMode == 2) {
            timeLayout = findViewById(R.id.setting_time_layout);
            timeSwitch = (SwitchCompat) findViewById(R.id.setting_lock_time_img);
            timeSwitch.setChecked(timeLockEnabled);
        } else {
            if (lockMode == 1) {
                patternDisplayLayout = findViewById(R.id.pattern_display_layout);
                patternDisplaySwitch = (SwitchCompat) findViewById(R.id.pattern_display_switch);
                patternDisplaySwitch.setChecked(patternDisplayEnabled);
                patternVibrationLayout = findViewById(R.id.pattern_vibration_layout);
                patternVibrationSwitch = (SwitchCompat) findViewById(R.id.pattern_vibration_switch);
                patternVibrationSwitch.setChecked(patternVibrationEnabled);

            } else if (lockMode == 3) {
                timeReverseLayout = findViewById(R.id.time_reverse_btn);
                timeReverseSwitch = (SwitchCompat) findViewById(R.id.time_reverse_img);

                randomKeyboardLayout = findViewById(R.id.random_keyboard_btn);
                randomKeyboardSwitch = (SwitchCompat) findViewById(R.id.random_keyboard_img);

                timeReverseSwitch.setChecked(timeReverseEnabled);
                randomKeyboardSwitch.setChecked(randomKeyboardEnabled);
            }
        }
        // The fingerprint and delay rows are set up for every lock type.
        initFingerprint();
        initExcessLayout();
    }

    private void initExcessLayout() {
        int effectivePosition;
        // With no stored choice, the delay defaults to the EXIT_APP ordinal.
        effectivePosition = preferences.get(PrefKeys.delayExcessKey(),
                PrefKeys.ExcessDelay.EXIT_APP.ordinal());
        findViewById(R.id.setting_excess_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExcessPopup();
            }
        });
        updateExcessText(effectivePosition);
    }

    private void initFingerprint() {
        fingerprintLayout = findViewById(R.id.setting_fingerprint_layout);
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.fingerprint_switch);
        // Hidden by default and shown only when the library reports fingerprint hardware. Without
        // hardware, the stored flag is forced to false.
        fingerprintLayout.setVisibility(View.GONE);

        fingerprintIdentify = new FingerprintIdentify(getApplicationContext(),
                new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                    @Override
                    public void onCatchException(Throwable exception) {
                        Log.error("TAG", "\nException：" + exception.getLocalizedMessage());
                    }
                });
        if (fingerprintIdentify.isHardwareEnable()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            preferences.put(PrefKeys.fingerPrintKey(), false);
        }
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintSwitch.performClick();
            }
        });
        // Set before the listener is attached, so loading the state triggers no write.
        fingerprintSwitch.setChecked(fingerprintEnabled);
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                CompoundButton buttonView, boolean isChecked) {
                // Turning on requires fingerprints to be enabled and at least one registered. If
                // either check fails, the switch is set back to off. That setChecked(false)
                // re-enters this listener with isChecked false, and the else branch stores false
                // again. Turning off always takes the else branch. The checks read the current
                // fingerprintIdentify field, which onResume may have replaced.
                if (isChecked && (!fingerprintIdentify.isFingerprintEnable() ||
                        !fingerprintIdentify.isRegisteredFingerprint())) {
                    if (!fingerprintIdentify.isFingerprintEnable() ||
                        !fingerprintIdentify.isRegisteredFingerprint() ) {
                            fingerprintEnabled = false;
                            fingerprintSwitch.setChecked(false);
                            preferences.put(PrefKeys.fingerPrintKey(), false);
                            ToastThrottle.showToast(context, R.string.setting_finger_tips);
                    }
                } else {
                    fingerprintEnabled = isChecked;
                    preferences.put(PrefKeys.fingerPrintKey(), isChecked);
                }
            }
        });
    }

    /**
     * Anchored at the delay row's screen position and moved down by 13 dp converted to pixels. For
     * example, if dpToPx gives 26 and the row's top is at y 400, the popup's top goes to y 426,
     * using TOP|RIGHT gravity.
     */
    private void showExcessPopup() {
        View root = findViewById(R.id.setting_excess_layout);

        if (excessPopup == null) {
            excessPopup = LockHelper.createExcessPopup(context, excessMenuListener);
        }

        int[] loc = new int[2];
        root.getLocationOnScreen(loc);

        excessPopup.setAnimationStyle(R.style.PopupAnimation);
        excessPopup.showAtLocation(root, Gravity.TOP | Gravity.RIGHT, loc[0], loc[1]
                + DimensionUtil.dpToPx(context, 13.0F));
    }

    /**
     * Placed the same way as the delay popup, but anchored to the lock row. The shared
     * excessMenuListener handles its items.
     */
    private void showLockPopup() {
        if (lockPopup == null) {
            lockPopup = LockHelper.createPasswordPopup(context, excessMenuListener);
        }

        int[] loc = new int[2];
        lockLayout.getLocationOnScreen(loc);

        lockPopup.setAnimationStyle(R.style.PopupAnimation);
        lockPopup.showAtLocation(lockLayout, Gravity.TOP | Gravity.RIGHT, loc[0], loc[1]
                + DimensionUtil.dpToPx(context, 13.0F));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(tag, "onCreate");
        initState();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in initState. An unbind failure is caught and
        // printed so that teardown still finishes.
        EventBus.getDefault().unregister(this);
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
            fingerprintIdentify = null;
        }
        try {
            if (serviceConnection != null) {
                LockApplication.appContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binder proxy for AppLockService: set on connect, null before the connection and after a
     * disconnect.
     */
    private ILockService lockService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lockService = ILockService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockService = null;
        }
    };

    /**
     * Receives IconChangedEvent from EventBus and takes no action.
     */
    public void onEventMainThread(IconChangedEvent event) {
        //do nothing
    }

    /**
     * Rebuilds the screen on the main thread: reloadState inflates the layout for the current lock
     * type, then views and listeners are attached to the new views.
     */
    public void onEventMainThread(SettingChangedEvent event) {
        reloadState();
        initViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves through exitWithAnimation here, whereas SecurityActivity lets it fall
        // through in first-run mode.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open popups are dismissed and nulled, so they are rebuilt on the next show.
        if (lockPopup != null && lockPopup.isShowing()) {
            dismissLockPopup();
        }
        if (excessPopup != null && excessPopup.isShowing()) {
            dismissExcessPopup();
        }
        // Releases the fingerprint helper. onResume creates a fresh one, with an exception
        // listener that does nothing, for the switch listener to use.
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
            fingerprintIdentify = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when initFingerprint has already made an
        // instance, so a new one is built only after onPause has cleared the field.
        if (fingerprintIdentify == null) {
            fingerprintIdentify = new FingerprintIdentify(getApplicationContext(),
                new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                    @Override
                    public void onCatchException(Throwable exception) {
                    }
                });
        }
    }
}
