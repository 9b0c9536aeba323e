/*
 * Gives every stored setting one fixed key string through its own static method, so all callers
 * share one spelling. ExcessDelay and excessOptionLabels pair each relock-delay choice with its
 * label by position.
 */
package com.bradarix.applock.util;

import com.bradarix.applock.R;

/**
 * Names of the stored settings. The strings are stored on the device, so they must not change.
 */

public class PrefKeys {

    // The ordinal is stored under delayExcessKey and indexes excessOptionLabels; keep the order
    public enum ExcessDelay {
        /**
         * Five choices with ordinals 0 to 4; for example TIME_3_MIN has ordinal 3, and
         * excessOptionLabels[3] is excess_3_min.
         */
        EXIT_APP, SCREEN_LOCK, TIME_30_SEC, TIME_3_MIN, TIME_10_MIN
    }

    /**
     * Must keep one entry per ExcessDelay constant in the same order, or an ordinal reads the
     * wrong label or runs past the end.
     */
    public static final int[] excessOptionLabels = {
            R.string.excess_exit_app, R.string.excess_screen_lock, R.string.excess_30_sec,
            R.string.excess_3_min, R.string.excess_10_min
    };

    public static String setPwdTypeKey() {
        return "key_set_pwd_type";
    }

    public static String camouflageTypeKey() {
        return "key_camouflage_type";
    }

    public static String delayExcessKey() {
        return "key_delay_excess";
    }

    public static String timePwdKey() {
        return "key_time_pwd";
    }

    /**
     * In the tests this holds a System.currentTimeMillis timestamp as a long; 0 makes a timed
     * relock delay count as already passed.
     */
    public static String excessCurTimeKey() {
        return "key_excess_cur_time";
    }

    public static String fingerPrintKey() {
        return "key_finger_print";
    }

    /**
     * A boolean the tests set to hold back relocking under SCREEN_LOCK; a screen-off broadcast
     * sets it to false.
     */
    public static String delayExcessScreenKey() {
        return "key_delay_excess_screen";
    }

    public static String digitalKey() {
        return "key_digital";
    }

    public static String setPasswordLockKey() {
        return "key_set_password_lock";
    }

    public static String camouflagePwdKey() {
        return "key_camouflage_pwd";
    }

    public static String graphicPwdKey() {
        return "key_graphic_pwd";
    }

    public static String isDisplayKey() {
        return "key_is_display";
    }

    public static String randomKeyboardKey() {
        return "key_random_keyboard";
    }

    public static String reversePwsKey() {
        return "key_reverse_pws";
    }

    public static String vibrationKey() {
        return "key_vibration";
    }

    public static String protectPwdQuesKey() {
        return "key_protect_pwd_ques";
    }

    public static String protectPwdContentKey() {
        return "key_protect_pwd_content";
    }

    public static String noPwdLockKey() {
        return "key_no_pwd_lock";
    }

    public static String protectAppKey() {
        return "key_protect_app";
    }
}
