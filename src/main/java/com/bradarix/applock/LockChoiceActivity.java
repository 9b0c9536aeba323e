/*
 * Lets the user set a new unlock secret: a pattern or PIN entered twice, or a time lock where the
 * typed digits must match the current clock time. initState works out the lock type, the caller
 * and the stored camouflage settings, and setupViews then shows the matching layout and wires its
 * listeners. A valid first entry goes to showConfirmStep, which holds it in pendingPassword and
 * animates the confirm layout in. A matching second entry writes the type and secret to
 * preferences, may clear camouflage type 2, and then either reopens AppUnLockActivity or posts a
 * SettingChangedEvent and finishes, depending on which activity launched this one.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.event.SettingChangedEvent;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.view.LockPatternView;
import com.bradarix.applock.view.PinKeypad;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The setting layout for lock type choice.
 */
public class LockChoiceActivity extends BaseActivity {
    /**
     * Also used as the intent extra key that carries the launching activity's simple class name.
     */
    private final String tag = LockChoiceActivity.class.getSimpleName();

    /**
     * Decides where goBack and a successful save navigate; initState replaces a missing extra with
     * the string "null", so later equals calls never run on null.
     */
    private String callerName = "";
    /**
     * First entry held until it is confirmed; null until showConfirmStep runs.
     */
    private String pendingPassword;

    private TextView tipText;
    // 1 = pattern, 2 = PIN, 3 = time lock
    private int mode;
    /**
     * Stored camouflage type; when it is 2 and a new secret is saved under the conditions in the
     * confirm listeners, it is reset to 0.
     */
    private int camouflageType;
    private String camouflagePassword;
    /**
     * Set only when the settings caller passed a nonzero lock type extra.
     */
    private boolean fromSetting;
    private Animation outAnimation;
    private Animation inAnimation;
    /**
     * All incoming extras, forwarded unchanged to AppUnLockActivity by returnToUnlock.
     */
    private Bundle extras;
    /**
     * firstLayout and secondLayout are assigned by the step setup for the active mode; the
     * animation listeners read them, so they must be set before any animation runs.
     */
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private View patternLayout;
    private View pinLayout;

    /**
     * Called after a valid first entry: the confirm layout is shown and animated in while the
     * entry layout animates out and is hidden by outAnimation's end listener. The tip uses the
     * pattern wording for mode 1 and the PIN wording for any other mode.
     */
    private void showConfirmStep(String password) {
        pendingPassword = password;

        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.startAnimation(inAnimation);
        firstLayout.startAnimation(outAnimation);
        
        int textId;
        if(mode == 1){
        	textId = R.string.choice_reset_pattern_sure;
        }else{
        	textId = R.string.choice_reset_pin_sure;
        }
        tipText.setText(textId);
    }

    /**
     * Only the three named callers navigate; any other caller name, including "null", leaves this
     * screen open.
     */
    private void goBack() {
        if(callerName.equals(AppUnLockActivity.class.getSimpleName())
                || callerName.equals(WaitActivity.class.getSimpleName())) {
            returnToUnlock();
        } else if(callerName.equals(SettingActivity.class.getSimpleName())) {
            finishWithSettingChanged();
        }
    }

    private void initState() {
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);

        Intent intent = getIntent();
        // The stored type is the default; a settings caller may override it below.
        mode = preferences.get(PrefKeys.setPwdTypeKey(), 0);
        camouflageType = preferences.get(PrefKeys.camouflageTypeKey(), 0);
        camouflagePassword = preferences.get(PrefKeys.camouflagePwdKey(), "");
        callerName = intent.getStringExtra(tag);
        extras = intent.getExtras();
        if (callerName == null) {
            callerName = "null";
        }

        // From settings, an extra under the same key picks the type to set up; 0 or a missing
        // extra keeps the stored type and leaves fromSetting false.
        if (SettingActivity.class.getSimpleName().equals(callerName)) {
            mode = intent.getIntExtra(PrefKeys.setPwdTypeKey(), 0);
            if (mode == 0) {
                mode = preferences.get(PrefKeys.setPwdTypeKey(), 0);
            } else {
                fromSetting = true;
            }
        }
    }

    private void setupFirstPattern(){
        LockPatternView view  = (LockPatternView) findViewById(R.id.lock_pattern_view_first);
        LockPatternView.OnPatternChangeListener listener = new LockPatternView.OnPatternChangeListener() {

            @Override
            public void onPatternStart(){
            	
            }

            @Override
            public boolean verifyPattern(String pattern){
            	// Only patterns longer than 3 characters are accepted. For example, a 3-character
            	// pattern returns false and stays on the first step, while a 4-character one moves
            	// to confirmation.
            	if(pattern != null && pattern.length() > 3){
            		showConfirmStep(pattern);
            		return true;
            	}
                return false;
            }

            @Override
            public void onPatternComplete(){
            	
            }
            
            @Override
            public void onPatternProgress() {
            	
            }

        };
        view.setOnPatternChangeListener(listener);
    }

    private void setupPatternStep() {
        firstLayout = (RelativeLayout) findViewById(R.id.set_first_pattern_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.set_second_pattern_layout);
        secondLayout.setVisibility(View.GONE);

        setupFirstPattern();
        setupSecondPattern();
    }

    private void setupSecondPattern(){
        LockPatternView lockView = (LockPatternView) findViewById(R.id.lock_pattern_view_second);
        LockPatternView.OnPatternChangeListener listener = new LockPatternView.OnPatternChangeListener() {

            @Override
            public void onPatternStart() {
            }

            @Override
            public boolean verifyPattern(String pattern) {
                // Only an exact match with the first entry saves. Type 1 and the secret are
                // written before navigating, so the next screen reads the new values.
                if (pattern.equals(pendingPassword) && pendingPassword.equals(pattern)) {
                    preferences.put(PrefKeys.setPwdTypeKey(), 1);
                    preferences.put(PrefKeys.graphicPwdKey(), pendingPassword);
                    // Camouflage type 2 is cleared with a toast when the change came from settings
                    // with an explicit type, or when the new secret equals the stored camouflage
                    // password.
                    if (camouflageType == 2 && (fromSetting || pendingPassword.equals(camouflagePassword))) {
                        ToastThrottle.showToast(context, R.string.choice_reset_mask);
                        preferences.put(PrefKeys.camouflageTypeKey(), 0);
                    }
                    if (callerName.equals(AppUnLockActivity.class.getSimpleName())
                            || callerName.equals(WaitActivity.class.getSimpleName())) {
                        returnToUnlock();
                    } else if (callerName.equals(SettingActivity.class.getSimpleName())) {
                        // On the settings path the time-lock flag is turned off before the change
                        // event is posted.
                        preferences.put(PrefKeys.timePwdKey(), false);
                        finishWithSettingChanged();
                    }
                    return true;
                }

                // Returning false leaves the mismatch to LockPatternView; pendingPassword is kept,
                // so the user can retry the confirmation.
                return false;
            }

            @Override
            public void onPatternComplete() {
            }

            @Override
            public void onPatternProgress() {
            }
        };
        lockView.setOnPatternChangeListener(listener);
    }

    private void setupFirstPin() {
        final View layout = findViewById(R.id.set_first_pin_layout);
        PinKeypad keypad = new PinKeypad(context, layout) {
            @Override
            public void onPinComplete(String pin) {
                showConfirmStep(pin);
            }
        };
        keypad.setDotDrawables(new int[] {R.drawable.ic_dot_g_n, R.drawable.ic_dot_g_p});
        keypad.setButtonBackground(R.drawable.pin_choice_btn_selector);
    }
    
    private void setupSecondPin() {
        final View layout = findViewById(R.id.set_second_pin_layout);
        final View dotLayout = findViewById(R.id.pin_dot_layout);
        PinKeypad keypad = new PinKeypad(context, layout) {
            @Override
            public void onPinComplete(String pin) {
                // Ignores completions on the confirm keypad that arrive before a first PIN has
                // been captured.
                if (pendingPassword == null)
                    return;

                if (pendingPassword.equals(pin)) {
                    preferences.put(PrefKeys.setPwdTypeKey(), 2);
                    preferences.put(PrefKeys.digitalKey(), pendingPassword);
                    if (camouflageType == 2 && (fromSetting || pendingPassword.equals(camouflagePassword))) {
                        ToastThrottle.showToast(context, R.string.choice_reset_mask);
                        preferences.put(PrefKeys.camouflageTypeKey(), 0);
                    }
                    if (callerName.equals(AppUnLockActivity.class.getSimpleName())
                            || callerName.equals(WaitActivity.class.getSimpleName())) {
                        returnToUnlock();
                    } else if (callerName.equals(SettingActivity.class.getSimpleName())) {
                        preferences.put(PrefKeys.timePwdKey(), false);
                        finishWithSettingChanged();
                    }
                } else {
                    // On a mismatch the dot row shakes and pendingPassword is kept for another
                    // try.
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
                    dotLayout.startAnimation(shake);
                }
            }
        };
        keypad.setDotDrawables(new int[] {R.drawable.ic_dot_g_n, R.drawable.ic_dot_g_p});
        keypad.setButtonBackground(R.drawable.pin_choice_btn_selector);
    }

    private void setupPinStep() {
        firstLayout = (RelativeLayout) findViewById(R.id.set_first_pin_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.set_second_pin_layout);
        secondLayout.setVisibility(View.GONE);

        setupFirstPin();
        setupSecondPin();
    }

    private void setupViews(){
        tipText = (TextView) findViewById(R.id.choice_tip_text);
        pinLayout = findViewById(R.id.set_pin_layout);
        patternLayout = findViewById(R.id.set_pattern_layout);

        // Mode 3 reuses the PIN layout and shows the time-lock tip instead.
        if (mode == 2) {
            tipText.setText(R.string.choice_reset_pin);
            pinLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
        } else if (mode == 3) {
            tipText.setText(R.string.setting_time_lock_tips);
            pinLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
        } else {
            tipText.setText(R.string.choice_reset_pattern);
            pinLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
        }

        // The end listeners finish the swap: when outAnimation ends the entry layout is gone, and
        // when inAnimation ends the confirm layout is made visible again.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                firstLayout.setVisibility(View.GONE);
            }
        });
        
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                secondLayout.setVisibility(View.VISIBLE);
            }
        });

        // Keypad and pattern listeners are wired only for modes 1 and 2; every other value,
        // including 3, goes to the time step.
        if (mode == 1) {
            setupPatternStep();
        } else if (mode == 2) {
            setupPinStep();
        } else {
            setupTimeStep();
        }
    }

    private void setupTimeLock() {
        final View layout = findViewById(R.id.set_first_pin_layout);
        final View dotLayout = findViewById(R.id.pin_dot_layout);
        PinKeypad keypad = new PinKeypad(context, layout) {
            @Override
            public void onPinComplete(String pin) {
                // A null TIME_12_24 setting counts as 24-hour. For example, at 14:05 the expected
                // key is "1405" in 24-hour mode and "0205" in 12-hour mode.
                String state = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
                boolean is24Hour = (state == null || "24".equals(state));
                DateFormat keyFormat = (is24Hour)
                        ? new SimpleDateFormat("HHmm") : new SimpleDateFormat("hhmm");
                DateFormat viewFormat = (is24Hour)
                        ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm");

                String keyTime = keyFormat.format(new Date());
                String viewTime = viewFormat.format(new Date());
                // A single entry with no confirm step; on success this always finishes through
                // finishWithSettingChanged, whatever the caller.
                if (keyTime.equals(pin)) {
                    preferences.put(PrefKeys.setPwdTypeKey(), 3);
                    preferences.put(PrefKeys.timePwdKey(), true);
                    finishWithSettingChanged();
                } else {
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
                    dotLayout.startAnimation(shake);
                    String format = resources.getString(R.string.Setting_lock_time_tips2);
                    // A wrong entry shakes the dots and shows the expected time, both as displayed
                    // ("02:05") and as the digits to type ("0205").
                    tipText.setText(String.format(format, viewTime, keyTime));
                }
            }
        };
        keypad.setDotDrawables(new int[] {R.drawable.ic_dot_g_n, R.drawable.ic_dot_g_p});
        keypad.setButtonBackground(R.drawable.pin_choice_btn_selector);
    }

    private void setupTimeStep() {
        firstLayout = (RelativeLayout) findViewById(R.id.set_first_pin_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.set_second_pin_layout);
        secondLayout.setVisibility(View.GONE);

        setupTimeLock();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int title;
        // The settings caller gets a set-up title for each of the three modes; any other caller
        // gets the pattern modify title for mode 1 and the PIN modify title otherwise.
        if (callerName.equals(SettingActivity.class.getSimpleName())) {
            if (mode == 1) {
                title = R.string.setting_pattern_pwd;
            } else if (mode == 2) {
                title = R.string.setting_pin_pwd;
            } else {
                title = R.string.setting_time_pwd;
            }
        } else {
            if (mode == 1) {
                title = R.string.setting_pattern_modify;
            } else {
                title = R.string.setting_pin_modify;
            }
        }
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void setupUi() {
        setupViews();
        setupToolbar();
    }

    /**
     * Restarts the unlock screen with the original extras so it keeps the same target, then
     * finishes this activity.
     */
    protected void returnToUnlock() {
        Intent intent = new Intent(context, AppUnLockActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LockHelper.addFlagsForPermission(intent);
        activity.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        activity.finish();
    }

    /**
     * Subscribers on the default EventBus receive the change event before this activity finishes.
     */
    protected void finishWithSettingChanged() {
        SettingChangedEvent event = new SettingChangedEvent();
        EventBus.getDefault().post(event);
        activity.finish();
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_choice);
        // Must run before setupUi, because setupViews needs the mode and the animations loaded
        // here.
        initState();
        setupUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by goBack; other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
