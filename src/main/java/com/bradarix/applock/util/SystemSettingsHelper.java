/*
 * Opens vendor settings screens where users let this app start in the background, starts and stops
 * a foreground notification, starts services according to the platform version, and detects the
 * device brand. Each open method tries known screens in order through startComponent or launchApp.
 * A thrown exception moves it to the next screen, and when every screen fails it shows a toast
 * asking for manual setup. Activities start from LockApplication.appContext, which must be set
 * before these methods run.
 */
package com.bradarix.applock.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.LockApplication;
import com.bradarix.applock.R;

import java.lang.reflect.Method;

/**
 * Helpers for vendor settings screens and the foreground notification.
 */

public class SystemSettingsHelper {

    /**
     * Id passed to startForeground on O and later.
     */
    private static int notificationId = 257;

    /**
     * The channel id and visible name share one string, and the channel is created under this id
     * each time the notification starts.
     */
    private static String channelId = "AppLock_Channel_ID";
    private static String channelName = "AppLock_Channel_ID";

    // Huawei: tries the known startup manager screens in turn
    public static void openHuaweiStartupManager() {
        // Four Huawei screens are tried in order, and the manual-setup toast appears only when all
        // four throw.
        try {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            try {
                startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
            } catch (Exception e2) {
                try {
                    startComponent("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                } catch (Exception ex) {
                    try {
                        startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                    } catch (Exception exx) {
                        exx.printStackTrace();
                        ToastThrottle.showToast(LockApplication.appContext, R.string.user_permission_runtime_error_manual);
                    }
                }
            }

        }
    }


    /**
     * Acts only on O and later. AppLockService stops its own pre-O notification itself.
     */
    public static void stopForegroundNotification(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.stopForeground(true);
        }
    }

    /**
     * On O and later, creates a high-importance channel without a badge, then starts the service
     * in the foreground with a notification that carries only a small icon. The channel must exist
     * before the builder uses its id. Before O, the method does nothing.
     */
    public static void startForegroundNotification(Context context, Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

            channel.setShowBadge(false);

            manager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_no)
                    .build();

            service.startForeground(notificationId, notification);

        }
    }

    /**
     * On O and later, a service started with startForegroundService must call startForeground
     * promptly, or the system stops it with an error.
     */
    public static void startServiceCompat(Context context, Intent service){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    // OPPO: tries the known startup manager screens in turn
    public static void openOppoStartupManager() {
        // Tries the phone manager app, three startup-list screens and two more apps, in that
        // order. The toast appears only after all six throw.
        try {
            launchApp("com.coloros.phonemanager");
        } catch (Exception e) {

            try {
                startComponent("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
            } catch (Exception e1) {
                try {
                    startComponent("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity");
                } catch (Exception e2) {
                    try {
                        startComponent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    } catch (Exception e3) {
                        try {
                            launchApp("com.coloros.safecenter");
                        } catch (Exception e4) {
                            try {
                                launchApp("com.coloros.oppoguardelf");
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                ToastThrottle.showToast(LockApplication.appContext, R.string.user_permission_runtime_error_manual);
                            }
                        }
                    }
                }
            }

        }
    }


    // MIUI: opens a security center screen for this app
    private static void openMiuiSecurityCenter(String activity) {
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. A missing component throws, and openMiuiPermissionEditor catches it.
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.miui.securitycenter", activity));
        i.putExtra("extra_pkgname", LockApplication.appContext.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockApplication.appContext.startActivity(i);
    }

    // Samsung: tries the known smart manager screens in turn
    public static void openSamsungSmartManager() {
        // Tries the dashboard screen and the app, then the sm_cn screen and app. The toast appears
        // only after all four throw.
        try {
            startComponent("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
        } catch (Exception e) {
            try {
                launchApp("com.samsung.android.sm");
            } catch (Exception e2) {
                try {
                    startComponent("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                } catch (Exception ex) {
                    try {
                        launchApp("com.samsung.android.sm_cn");
                    } catch (Exception exx) {
                        exx.printStackTrace();
                        ToastThrottle.showToast(LockApplication.appContext, R.string.user_permission_runtime_error_manual);
                    }
                }
            }
        }
    }

    // vivo: tries the known background startup screens in turn
    public static void openVivoBgStartupManager() {
        // Tries two permission manager screens, then two iqoo.secure screens. Unlike the other
        // chains, the final failure shows the toast without printing a stack trace.
        try {
            startComponent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } catch (Exception e) {
            try {
                startComponent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } catch (Exception ex) {
                try {
                    startComponent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                } catch (Exception exx) {
                    try {
                        startComponent("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
                    } catch (Exception exxx) {
                        ToastThrottle.showToast(LockApplication.appContext, R.string.user_permission_runtime_error_manual);
                    }
                }
            }

        }
    }

    /**
     * If the package has no launch activity, getLaunchIntentForPackage returns null and
     * startActivity throws. The callers' fallback chains rely on that exception.
     */
    public static void launchApp(@NonNull String packageName) {
        Intent launchIntent = LockApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        LockApplication.appContext.startActivity(launchIntent);
    }

    /**
     * Starts an explicit component in a new task. If the component is not installed, startActivity
     * throws ActivityNotFoundException, which moves the calling chain to its next entry.
     */
    public static void startComponent(@NonNull String packageName, @NonNull String componentName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, componentName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockApplication.appContext.startActivity(intent);
    }

    // MIUI: opens the permission editor for this app
    public static void openMiuiPermissionEditor() {
        // Tries two permission editor screens in order, and the toast appears if both throw.
        try {
            openMiuiSecurityCenter("com.miui.permcenter.permissions.PermissionsEditorActivity");
        } catch (Exception e) {
            try {
                openMiuiSecurityCenter("com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            } catch (Exception e2) {
                e2.printStackTrace();
                ToastThrottle.showToast(LockApplication.appContext, R.string.user_permission_runtime_error_manual);
            }
        }
    }


    /**
     * Calls the hidden checkOpNoThrow through reflection with op code 10021, this process's uid
     * and this package, and returns true only for MODE_ALLOWED. Any reflection or invocation
     * failure returns false, as does any version before KitKat.
     */
    public static boolean isBackgroundOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOpNoThrow is hidden, so it is called through reflection
                Class<?> clazz = appOps.getClass();
                Method method = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                int opCode = 10021;
                int result = (int) method.invoke(appOps, opCode, android.os.Process.myUid(), context.getPackageName());
                return (result == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Brand checks compare the lowercased Build.BRAND for an exact match, so a brand string with
     * any extra text does not match.
     */
    public static boolean isSamsungDevice() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung");
    }

    public static boolean isHuaweiDevice() {
        if (Build.BRAND == null) {
            return false;
        }
        // Both huawei and honor count as Huawei here.
        return Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor");
    }

    public static boolean isXiaomiDevice() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi");
    }

    public static boolean isOppoDevice() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo");
    }

    public static boolean isVivoDevice() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo");
    }

    /**
     * True for any of the five brands that have an open method above.
     */
    public static boolean isRestrictiveVendorDevice() {

        return isSamsungDevice()
                || isHuaweiDevice()
                || isOppoDevice()
                || isVivoDevice()
                || isXiaomiDevice();
    }
}
