/*
 * Static helpers whose only shared state is two constant id arrays. They start the lock service
 * through SystemSettingsHelper and keep it alive with a repeating alarm. They also check
 * usage-access and overlay permissions, open the permission guide or system screens, and build the
 * app's dialogs and popups. clearCacheFiles deletes decrypted cache copies from the vault folders.
 * Each dialog helper shows its dialog itself, while the popup builders return a PopupWindow the
 * caller still has to place and show.
 */
package com.bradarix.applock.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.bradarix.applock.R;
import com.bradarix.applock.UnLockPermissionActivity;
import com.bradarix.applock.box.vault.VaultMediaFiles;
import com.bradarix.applock.receiver.AlarmReceiver;
import com.bradarix.applock.service.AppLockService;

import java.io.File;

/**
 * Shared helpers for starting screens and the lock service, permission checks and the common
 * dialogs and popups.
 */

public class LockHelper {

    /**
     * Fifteen minutes, used both as the delay to the first alarm and as the repeat period.
     */
    private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Rows of popup_excess_delay that get the click listener, listed in the same order as
     * PrefKeys.ExcessDelay; every id must exist in that layout.
     */
    private static final int[] EXCESS_ROWS = {
            R.id.layout_exit_app, R.id.layout_screen_lock, R.id.layout_30_sec,
            R.id.layout_3_min, R.id.layout_10_min
    };

    /**
     * Rows of popup_lock_type that get the click listener: pattern, PIN and time.
     */
    private static final int[] LOCK_TYPE_ROWS = {
            R.id.layout_lock_pattern, R.id.layout_lock_pin, R.id.layout_lock_time
    };

    // Adds (never replaces) the flags, so a NEW_TASK set by the caller is kept
    public static void addFlagsForPermission(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void startAppLockService(Context context) {
        SystemSettingsHelper.startServiceCompat(context, new Intent(context, AppLockService.class));
    }

    // Repeating alarm to AlarmReceiver, which restarts the service if it was killed
    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an intent for the same component give the same PendingIntent on every
        // call, so scheduling again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device; inexact
        // repeating lets the system batch the alarm, so it may fire later than each fifteen-minute
        // mark.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, pendingIntent);
    }

    public static void goToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a service or application context start the activity; setFlags replaces any
        // other flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        // Usage access does not exist before Lollipop, so older versions always report it as
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT or MODE_IGNORED read as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Before Marshmallow the overlay permission is granted at install, so there is nothing to
        // check.
        return true;
    }

    // Usage access, plus the overlay permission from Android Q on
    public static boolean hasRequiredPermissions(Context context) {
        if (!hasUsageStatsPermission(context)) {
            return false;
        }
        // Below Q the overlay state is not consulted; on Android 9, for example, usage access
        // alone returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return canDrawOverlays(context);
        }
        return true;
    }

    public static void startUnlockPermission(Activity activity) {
        Intent intent = new Intent(activity, UnLockPermissionActivity.class);
        addFlagsForPermission(intent);
        activity.startActivity(intent);
        // Must follow startActivity directly so the animation applies to that transition.
        activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
    }

    public static void openUsageAccessSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        activity.startActivity(intent);
    }

    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        // Starts the link only if some app handles the market: URI, which avoids
                        // an ActivityNotFoundException on devices without one.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    // Deletes the decrypted "*.cache" copies that CacheLoader.getCachedPath leaves next to the vault files
    public static void clearCacheFiles() {
        deleteCacheFiles(new File(VaultMediaFiles.picDir));
        deleteCacheFiles(new File(VaultMediaFiles.videoDir));
    }

    private static void deleteCacheFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // vault folder is simply skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files directly in the folder whose names end in .cache are removed;
            // subfolders are not searched and the vault files themselves stay.
            if (f.isFile() && f.getName().endsWith(".cache")) {
                f.delete();
            }
        }
    }

    // Returns the dialog already shown, so the caller can reach its buttons and views
    public static AlertDialog showViewDialog(Context context, int layoutRes, int titleRes,
                                             DialogInterface.OnClickListener listener) {
        // Inflated without a parent, so the root's layout attributes are dropped and the dialog
        // decides the view's size.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        // Both buttons share one listener, which tells them apart by its which argument:
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancle, listener)
                .create();
        dialog.show();
        return dialog;
    }

    public static void showConfirmDialog(Context context, int titleRes, int msgRes, int posTextRes,
                                         int negTextRes, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(posTextRes, listener)
                .setNegativeButton(negTextRes, listener)
                .show();
    }

    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the framework throws; it
        // removes the title bar from the progress dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.show();
        // Returned so the caller can dismiss it when the work ends.
        return dialog;
    }

    public static PopupWindow createExcessPopup(Context context, View.OnClickListener listener) {
        return createPopup(context, R.layout.popup_excess_delay, EXCESS_ROWS, listener);
    }

    public static PopupWindow createPasswordPopup(Context context, View.OnClickListener listener) {
        return createPopup(context, R.layout.popup_lock_type, LOCK_TYPE_ROWS, listener);
    }

    private static PopupWindow createPopup(Context context, int layoutRes, int[] rowIds,
                                           View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        for (int id : rowIds) {
            // findViewById returns null for an id that is not in the layout, so every id in rowIds
            // must be present in layoutRes.
            view.findViewById(id).setOnClickListener(listener);
        }
        // The last argument true makes the popup focusable, so it takes touches and the back key;
        // it is sized to its content.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // A background is needed for a touch outside to dismiss the popup; it also keeps the rows readable
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return popup;
    }
}
