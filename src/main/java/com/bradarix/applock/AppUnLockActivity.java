/*
 * Lock screen that must be passed before a target app, or this app itself, can be used. onCreate
 * finishes other tracked activities and reads preferences and intent extras. It then binds
 * AppLockService and shows either pattern or PIN input depending on lockType. When the lock guards
 * this app, it also prepares an interstitial ad manager. Each pattern or PIN goes through
 * checkPassword and then onUnlockAttempt, which counts failures and sends the user to WaitActivity
 * after enough wrong tries. Fingerprint success and the security-question dialog are the other
 * ways forward. The expected password is reloaded from preferences on every onResume.
 */
package com.bradarix.applock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fileguard.BitmapUtils;
import app.fileguard.Log;
import app.fileguard.ToastThrottle;

import com.bradarix.applock.ads.InterstitialAdListener;
import com.bradarix.applock.ads.InterstitialAdManager;
import com.bradarix.applock.binding.UnlockBinding;
import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.util.StatusBarUtils;
import com.bradarix.applock.util.VibrationHelper;
import com.bradarix.applock.view.LockPatternView;
import com.bradarix.applock.view.PinKeypad;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppUnLockActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = AppUnLockActivity.class.getSimpleName();
    protected UnlockBinding binding;

    /**
     * Target app taken from the PackageName and ClassName extras. Both are forwarded to
     * WaitActivity when a punishment starts.
     */
    private String packageName;
    private String className;
    private String securityQuestion;
    /**
     * Expected secret. onResume loads it from the pattern or digit key. checkPassword overwrites
     * it with the clock value when the time lock is active.
     */
    private String password;
    private String securityAnswer;
    /**
     * Consecutive wrong tries. It is seeded from the stored wrongNum, stored again on each wrong
     * entry, so reopening the screen keeps it, and reset to zero on a correct entry.
     */
    private int wrongCount;
    /**
     * 1 selects the pattern view and any other value the PIN keypad. The value 3 additionally
     * enables the random keypad; the time lock holds for 2 and 3 while its option is on.
     */
    private int lockType;
    private Bundle extras;
    private ILockService lockService;
    /**
     * Created only for a self-lock in initLockScreen. While it is null, a correct unlock goes
     * straight to gotoLockMain.
     */
    private InterstitialAdManager interstitialAdManager;
    private boolean patternVisible;
    private boolean hasSecurity;
    /**
     * True when either extra is empty. initData presets it to true, so an intent without extras is
     * also treated as a self-lock.
     */
    private boolean isItself;
    private boolean vibrateEnabled;
    private boolean timeLock;
    /**
     * Only the value 2 enables the fake-password branch of checkPassword.
     */
    private int fakePasswordMode;
    private String fakePassword;

    private EditText securityAnswerEdit;
    private TextView securityQuestionView;
    private LinearLayout pinDotLayout;
    private FingerprintIdentify fingerprintIdentify;

    /**
     * Called from initData and from onNewIntent, so a reused instance picks up the new target.
     * When extras are null, the previous packageName, className and isItself are kept. The service
     * start request is sent on every call.
     */
    private void handleIntent(Intent intent) {
        extras = intent.getExtras();
        if (extras != null) {
            packageName = extras.getString("PackageName");
            className = extras.getString("ClassName");
            Log.i(tag, "packageName = " + packageName);
            Log.i(tag, "className = " + className);
            isItself = TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className);
            Log.i(tag, "mIsItself = " + isItself);
        }
        LockHelper.startAppLockService(context);    
    }

    /**
     * Tints the screen and the status bar with the first usable color sampled from the app icon.
     * The samples run along the diagonal from bottom-left to top-right. For a 100x100 icon the
     * points are (20,80), (40,60), (60,40) and (80,20). At i=5, x equals the width, getPixel
     * throws, and the catch ends the loop.
     */
    private void applyIconColor(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int i = 1; i <= 5; i++) {
            try {
                int color = bitmap.getPixel(w / 5 * i, h - h / 5 * i);
                int red = Color.red(color);
                int blue = Color.blue(color);
                int green = Color.green(color);
                // Color.rgb rebuilds the color with full alpha, so a translucent pixel still gives
                // an opaque background.
                int result = Color.rgb(red, green, blue);
                // Near-black pixels (every channel at most 50) and near-white pixels (every
                // channel at least 205) are skipped. If every sample is skipped, the background
                // and status bar keep their defaults.
                if ((red <= 50 && green <= 50 && blue <= 50) || (red >= 205 && green >= 205 && blue >= 205)) {
                    continue;
                } else {
                    binding.appUnlockMainLayout.setBackgroundColor(result);
                    StatusBarUtils.setColor(activity, result);
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Updates the failure count after checkPassword has answered. With the time lock on a PIN
     * (type 2 or 3), attempts are neither counted nor reset. A correct answer, including a fake-password
     * match, clears both the field and the stored wrongNum.
     */
    private void onUnlockAttempt(boolean isCorrect) {
        if (timeLock && (lockType == 2 || lockType == 3)) {
            return;
        }
        // Starting from a stored count of 0, the fourth wrong entry in a row reaches 4 and
        // triggers the punishment below.
        int maxWrongCnt = 4;
        if (!isCorrect) {
            wrongCount++;
            preferences.put("wrongNum", wrongCount);
        } else {
            preferences.put("wrongNum", 0);
            wrongCount = 0;
        }
        if (wrongCount >= maxWrongCnt) {
            // Stores the punishment flag, the count and the start time in seconds. initData checks
            // isPunishment on the next open and skips straight to WaitActivity.
            preferences.put("isPunishment", true);
            preferences.put("wrongNum", wrongCount);
            long startTime = System.currentTimeMillis() / 1000;
            preferences.put("punishmentTime", startTime);
            Bundle bundle = new Bundle();
            bundle.putString("PackageName", packageName);
            bundle.putString("ClassName", className);
            Intent intent = new Intent(context, WaitActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns whether the input unlocked, and performs the navigation itself. With the time lock
     * on a PIN (type 2 or 3), the expected value is the current time as four digits. At 14:05 this gives
     * 1405 in 24-hour format and 0205 in 12-hour format. With the reverse option, 1405 becomes
     * 5041. A missing TIME_12_24 setting is treated as 24-hour.
     */
    private boolean checkPassword(String input) {
        if (timeLock && (lockType == 2 || lockType == 3)) {
            String hourFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
            DateFormat timeFormat;
            if (hourFormat == null || hourFormat.equals("24")) {
                timeFormat = new SimpleDateFormat("HHmm");
            } else {
                timeFormat = new SimpleDateFormat("hhmm");
            }

            StringBuffer sb = new StringBuffer();
            sb.append(timeFormat.format(new Date()));
            boolean isReverse = preferences.get(PrefKeys.reversePwsKey(), false);
            if (isReverse) {
                password = sb.reverse().toString();
            } else {
                password = sb.toString();
            }
        }
        // Compared before the fake password, so if both secrets are equal the real unlock wins.
        if (password.equals(input)) {
            if (isItself) {
                if (interstitialAdManager != null) {
                    interstitialAdManager.showAd();
                } else {
                    gotoLockMain();
                }
            } else {
                try {
                    // lockService is bound asynchronously and may still be null here. Any failure
                    // in this block is logged and the screen still finishes below.
                    lockService.checkPackage(packageName);
                    finish();
                    overridePendingTransition(0, R.anim.activity_out_anim);
                    // Runs after finish because finish only schedules the close and does not end
                    // this method.
                    recordUnlockTime();
                } catch (Exception e) {
                    Log.i(tag, e.getMessage());
                }
                finish();
            }
            return true;
        } else if (fakePasswordMode == 2 && fakePassword.equals(input)) {
            // 伪装密码开启 输入的密码是伪装密码
            Log.i(tag, "开启伪装密码 得到的密码是伪装密码");
            // The fake password opens LockExceptActivity for the same package instead of
            // unlocking. It returns true, so onUnlockAttempt clears the wrong count as for a real
            // match.
            Intent intent = new Intent();
            LockHelper.addFlagsForPermission(intent);
            intent.setClassName(this.getPackageName(), LockExceptActivity.class.getName());
            intent.putExtra("PackageName", packageName);
            this.activity.startActivity(intent);
            this.activity.finish();
            return true;
        } else {
            // Only PIN types shake, because pinDotLayout is assigned only in initPinView.
            if (lockType == 2 || lockType == 3) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
                pinDotLayout.startAnimation(shake);
            }

            return false;
        }
    }

    private void gotoLockMain() {
        Intent intent = new Intent(context, LockMainActivity.class);
        LockHelper.addFlagsForPermission(intent);
        // The IsItself extra value 1 tells LockMainActivity it was reached through the self-lock.
        intent.putExtra("IsItself", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Exact, case-sensitive match against the stored answer. On success it opens
     * LockChoiceActivity, passing this class's name under LockChoiceActivity's simple name and
     * forwarding the original extras, so the target app is kept. A wrong answer only shows a
     * throttled toast.
     */
    private boolean checkSecurityAnswer() {
        String hintAnswerText = securityAnswerEdit.getEditableText().toString();
        if (securityAnswer.equals(hintAnswerText)) {
            Intent intent = new Intent(context, LockChoiceActivity.class);
            intent.putExtra(LockChoiceActivity.class.getSimpleName(), tag);
            if (extras != null)
                intent.putExtras(extras);
            LockHelper.addFlagsForPermission(intent);
            activity.startActivity(intent);
            activity.finish();
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
            return true;
        } else {
            ToastThrottle.showToast(context, R.string.unlock_dialog_security_err);
            return false;
        }
    }

    private void initActionBar() {
        setSupportActionBar(binding.toolbar);
        // The toolbar is used only for its menu, so the title is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initData() {
        context = this;
        activity = this;
        resources = getResources();
        // Default before handleIntent, so an intent without extras leaves the screen in self-lock
        // mode.
        isItself = true;

        // Must run before the punishment check below, which forwards packageName and className to
        // WaitActivity.
        handleIntent(getIntent());

        securityQuestion = preferences.get(PrefKeys.protectPwdQuesKey(), "");
        securityAnswer = preferences.get(PrefKeys.protectPwdContentKey(), "");
        // The forget option needs both a question and an answer. If either is empty,
        // onCreateOptionsMenu hides it.
        if (TextUtils.isEmpty(securityQuestion) || TextUtils.isEmpty(securityAnswer)) {
            hasSecurity = false;
        } else {
            hasSecurity = true;
        }

        lockType = preferences.get(PrefKeys.setPwdTypeKey(), 0);
        patternVisible = preferences.get(PrefKeys.isDisplayKey(), true);
        vibrateEnabled = preferences.get(PrefKeys.vibrationKey(), false);
        timeLock = preferences.get(PrefKeys.timePwdKey(), false);
        wrongCount = preferences.get("wrongNum", 0);

        Intent intent = new Intent(context, AppLockService.class);
        // Binding completes later in onServiceConnected. Until then lockService is null, which
        // onResume's thread checks for.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // A punishment still in force skips fingerprint setup and moves to WaitActivity. onCreate
        // still runs loadAppIcon and initLockScreen after this finish call.
        if (preferences.get("isPunishment", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("PackageName", packageName);
            bundle.putString("ClassName", className);
            Intent intentWait = new Intent(context, WaitActivity.class);
            intentWait.putExtras(bundle);
            startActivity(intentWait);
            finish();
        } else {
            boolean isOpenFinger = preferences.get(PrefKeys.fingerPrintKey(), false);
            if (isOpenFinger) {
                // Library errors are only logged. Identification starts only when the hardware is
                // present and enabled and a fingerprint is enrolled.
                fingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                    @Override
                    public void onCatchException(Throwable exception) {
                        Log.e("TAG", "\nException：" + exception.getLocalizedMessage());
                    }
                });
                if (fingerprintIdentify.isHardwareEnable() && fingerprintIdentify.isFingerprintEnable()
                        && fingerprintIdentify.isRegisteredFingerprint()) {
                    startFingerprintIdentify();
                }
            }
        }
    }

    /**
     * Builds the ad manager only for a self-lock. Both the closed and the unavailable callback
     * lead to gotoLockMain, so either outcome reaches the main screen.
     */
    private void initLockScreen() {
        if (isItself) {
            interstitialAdManager = new InterstitialAdManager(this, new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    gotoLockMain();
                }

                @Override
                public void onAdUnavailable() {
                    gotoLockMain();
                }
            });
        }
    }

    /**
     * Pattern mode hides the PIN area and forwards each finished pattern through checkPassword and
     * onUnlockAttempt. The boolean result is returned to the view.
     */
    private void initPatternView() {
        View layoutDot = findViewById(R.id.layout_pin_dot);
        layoutDot.setVisibility(View.GONE);

        LockPatternView patternView = (LockPatternView) findViewById(R.id.lock_pattern_view_first);
        patternView.setPatternDisplay(patternVisible);

        // The same short pattern is used for the first touched node and for each following node,
        // when vibration is enabled.
        final long[] vibratePattern = new long[]{0, 20};
        patternView.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
            @Override
            public void onPatternStart() {
                if (vibrateEnabled) {
                    VibrationHelper.vibrate(activity, vibratePattern, false);
                }
            }

            @Override
            public void onPatternProgress() {
                if (vibrateEnabled) {
                    VibrationHelper.vibrate(activity, vibratePattern, false);
                }
            }

            @Override
            public void onPatternComplete() {
                // do nothing
            }

            @Override
            public boolean verifyPattern(String pattern) {
                boolean isCorrect = checkPassword(pattern);
                onUnlockAttempt(isCorrect);
                return isCorrect;
            }
        });
    }

    /**
     * PIN mode hides the pattern view. Building the PinKeypad wires it to the layout with the
     * order from getKeypadNumbers. The instance is not kept, and each complete PIN goes through
     * checkPassword and onUnlockAttempt.
     */
    private void initPinView() {
        pinDotLayout = (LinearLayout) findViewById(R.id.pin_dot_layout);

        findViewById(R.id.lock_pattern_view_first).setVisibility(View.GONE);

        View layout = findViewById(R.id.layout_pin_dot);
        new PinKeypad(context, layout, getKeypadNumbers()) {
            @Override
            public void onPinComplete(String password) {
                // This password parameter shadows the field holding the expected secret.
                // checkPassword compares the two.
                boolean isCorrect = checkPassword(password);
                onUnlockAttempt(isCorrect);
            }
        };
    }

    /**
     * Besides the icon, this method also chooses the pattern or PIN view. It needs lockType and
     * packageName from initData, so onCreate calls it afterwards. A missing package or a failed
     * lookup falls back to the launcher icon, and only a real app icon tints the background.
     */
    private void loadAppIcon() {
        PackageManager packageManager = getPackageManager();
        Drawable icon = null;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (lockType == 1) {
            initPatternView();
        } else {
            initPinView();
        }

        ImageView appLogo = binding.appLogo;
        if (icon != null) {
            appLogo.setImageDrawable(icon);
            applyIconColor(icon);
        } else {
            appLogo.setImageDrawable(resources.getDrawable(R.mipmap.ic_launcher));
        }
    }

    /**
     * Skipped when the activity is finishing. The positive button keeps the dialog open on a wrong
     * answer.
     */
    private void showForgetDialog() {
        if (!activity.isFinishing()) {
            final AlertDialog dialog = LockHelper.showViewDialog(context, R.layout.dialog_security,
                    R.string.unlock_dialog_security_title, null);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isCorrect = checkSecurityAnswer();
                    if (isCorrect) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            securityQuestionView = (TextView) dialog.findViewById(R.id.security_question);
            securityQuestionView.setText(securityQuestion);
            // These views are assigned after the listeners are set but before any click, so
            // checkSecurityAnswer can read securityAnswerEdit.
            securityAnswerEdit = (EditText) dialog.findViewById(R.id.pwd_edit_text);
        }
    }

    /**
     * Records the state used for the re-lock delay. An unset mode defaults to EXIT_APP, which
     * writes nothing. SCREEN_LOCK sets a flag, and the three timed modes store the current time in
     * milliseconds.
     */
    private void recordUnlockTime() {
        int mode = preferences.get(PrefKeys.delayExcessKey(), PrefKeys.ExcessDelay.EXIT_APP.ordinal());
        if (mode == PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal()) {
            preferences.put(PrefKeys.delayExcessScreenKey(), true);
        }
        if (mode == PrefKeys.ExcessDelay.TIME_30_SEC.ordinal() ||
                mode == PrefKeys.ExcessDelay.TIME_3_MIN.ordinal() ||
                mode == PrefKeys.ExcessDelay.TIME_10_MIN.ordinal()) {
            preferences.put(PrefKeys.excessCurTimeKey(), System.currentTimeMillis());
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder to the AIDL interface. The service is told whether this lock
            // guards the app itself.
            lockService = ILockService.Stub.asInterface(service);
            try {
                lockService.setEnabled(isItself);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A match repeats checkPassword's success path but skips onUnlockAttempt, so the stored wrong
     * count is not reset. Every failure callback shows the same throttled toast.
     */
    public void startFingerprintIdentify() {
        //start identify
        fingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
            @Override
            public void onSucceed() {
                if (isItself) {
                    if (interstitialAdManager != null) {
                        interstitialAdManager.showAd();
                    } else {
                        gotoLockMain();
                    }
                } else {
                    try {
                        lockService.checkPackage(packageName);
                        finish();
                        overridePendingTransition(0, R.anim.activity_out_anim);
                        recordUnlockTime();
                    } catch (Exception e) {
                        Log.i(tag, e.getMessage());
                    }
                    finish();
                }
            }

            @Override
            public void onNotMatch(int availableTimes) {
                ToastThrottle.showToast(AppUnLockActivity.this.context, R.string.setting_finger_err);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                ToastThrottle.showToast(AppUnLockActivity.this.context, R.string.setting_finger_err);
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                ToastThrottle.showToast(AppUnLockActivity.this.context, R.string.setting_finger_err);
            }
        });
    }

    /**
     * Returns the ten keypad labels, by default 1 to 9 followed by 0. They are shuffled only for
     * type 3 with the random-keyboard option on.
     */
    public String[] getKeypadNumbers() {
        String[] keys = new String[10];
        List<String> keyList = new ArrayList<>();
        keyList.add("1");
        keyList.add("2");
        keyList.add("3");
        keyList.add("4");
        keyList.add("5");
        keyList.add("6");
        keyList.add("7");
        keyList.add("8");
        keyList.add("9");
        keyList.add("0");

        boolean isRandom = lockType == 3 ? preferences.get(PrefKeys.randomKeyboardKey(), false) : false;
        if (isRandom) {
            Collections.shuffle(keyList);
        }

        for (int i = 0; i < keyList.size(); i++) {
            keys[i] = keyList.get(i);
        }
        return keys;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Closes the other tracked activities before super.onCreate, where BaseActivity registers
        // this one, so it is not among those finished.
        LockApplication.getInstance().finishActivities();
        super.onCreate(savedInstanceState);
        binding = UnlockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        initActionBar();
        initData();
        loadAppIcon();
        initLockScreen();    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_unlock, menu);
        MenuItem forgetMenu = menu.findItem(R.id.menu_forget);
        // Hidden without a security question, and with the time lock, since that clock-based PIN
        // is not reset through the question.
        if (!hasSecurity || (timeLock && (lockType == 2 || lockType == 3))) {
            forgetMenu.setVisible(false);
        }
        MenuItem fingerPrintMenu = menu.findItem(R.id.menu_finger_print);
        boolean isOpenFinger = preferences.get(PrefKeys.fingerPrintKey(), false);
        // With the option off, the fingerprint item keeps the visibility it has in the menu
        // resource.
        if (isOpenFinger) {
            if (fingerprintIdentify != null && fingerprintIdentify.isHardwareEnable() && fingerprintIdentify.isFingerprintEnable()
                    && fingerprintIdentify.isRegisteredFingerprint()) {
                fingerPrintMenu.setVisible(true);
            } else {
                fingerPrintMenu.setVisible(false);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // serviceConnection is assigned at construction, so this branch always unbinds the
            // connection made in initData.
            unbindService(serviceConnection);
        }
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen and finishes this screen instead of returning to
        // the locked app. The key still goes on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                LockHelper.goToHome(context);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the target fields change. The icon, the colors and the input view built in onCreate
        // stay as they were.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_forget:
                showForgetDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "FirstAcvity --->onResume");
        // Reloaded on every resume so a password changed in settings applies at once. The
        // fake-password values below are reloaded for the same reason.
        if (lockType == 1) {
            password = preferences.get(PrefKeys.graphicPwdKey(), "");
        } else {
            password = preferences.get(PrefKeys.digitalKey(), "");
        }
        if (isItself) {
            binding.appLogo.setImageDrawable(resources.getDrawable(R.mipmap.ic_launcher));
        }

        fakePasswordMode = preferences.get(PrefKeys.camouflageTypeKey(), 0);
        fakePassword = preferences.get(PrefKeys.camouflagePwdKey(), "");

        // Waits 100 ms off the main thread, then asks the bound service to lock everything. If the
        // connection is not ready yet, this resume skips the call.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    if (lockService != null) {
                        lockService.lockAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
