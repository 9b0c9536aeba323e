/*
 * Vibrates with the given on/off pattern through the activity's Vibrator service. With isRepeat
 * the pattern repeats from index 1; otherwise it plays once, since a repeat index of -1 means no
 * repeat.
 */
package com.bradarix.applock.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public static void vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
