/*
 * Keeps a list of locked packages loaded from the Lock database and polls every 150 ms for the
 * foreground package. When a listed package is on top and not marked unlocked, it starts a lock
 * activity. onCreate runs its steps in a set order: initService creates the list and settings,
 * loadLockedApps fills it, startMonitoring hooks screen events, unlockCurrentApp spares the app
 * already in use, and startMonitorThread begins polling. Bound clients edit the list through
 * AppLockBinder, and the polling loop and the list-editing methods lock lockedApps with
 * synchronized blocks. Screen off stops polling and resets every app to locked, while screen on
 * starts a fresh polling thread.
 */
package com.bradarix.applock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.fileguard.Log;
import app.fileguard.Prefs;
import app.database.DatabaseConfig;
import app.database.DatabaseManager;

import com.bradarix.applock.AppUnLockActivity;
import com.bradarix.applock.ILockService;
import com.bradarix.applock.LockExceptActivity;
import com.bradarix.applock.LockTable;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;
import com.bradarix.applock.util.ScreenStateMonitor;
import com.bradarix.applock.util.SystemSettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppLockService extends Service {

    private Context appContext;
    private ActivityManager activityManager;
    private Prefs settings;
    /**
     * running and monitorThread are volatile because the screen listener and lifecycle methods
     * write them on other threads while the polling thread reads them on every pass.
     */
    private volatile boolean running = true;
    /**
     * The polling loop exits once this field points at a different thread. Starting a new thread
     * therefore retires any older one that is still sleeping.
     */
    private volatile Thread monitorThread;

    private Intent lockExceptIntent;
    private Intent unlockIntent;
    /**
     * One Bundle is reused for every lock launch. PackageName and ClassName are overwritten each
     * time before the bundle is copied into an intent.
     */
    private Bundle extras;
    private String selfPackageName;

    private ScreenStateMonitor screenMonitor;

    /**
     * A locked package and its state. The state is 256 after load, add or reset, and 512 once
     * unlockPackage has unlocked it. It becomes 768 when a lock screen is about to be launched for
     * it or when resetUnlockedPackage relocks it.
     */
    private class LockedApp {
        public String packageName;
        public int state;
    }

    /**
     * Read in onStartCommand from the camouflage setting. A value of 1 launches
     * LockExceptActivity, 3 launches nothing, and any other value launches AppUnLockActivity.
     */
    private int lockMode;

    private List<LockedApp> lockedApps;

    private final String tag = AppLockService.class.getSimpleName();
    private final IBinder binder = new AppLockBinder();

    private LockTable lockDatabase;

    private List<Object> queryRows;

    private DatabaseConfig databaseConfig;

    /**
     * Schedules the LockHelper alarm and registers for screen events. Registration reports the
     * current screen state at once, so if the screen is off, running becomes false before polling
     * starts and the first thread exits immediately.
     */
    private void startMonitoring() {
        LockHelper.scheduleAlarm(getApplicationContext());
        registerScreenListener();
    }

    /**
     * Needs lockedApps from initService, or the add below throws NullPointerException. The
     * database is configured, opened, queried once and closed. Every returned row is cast to
     * String and added as a package in state 256, so a non-String row throws ClassCastException.
     */
    private void loadLockedApps() {

        this.databaseConfig = DatabaseConfig.getInstance(this.appContext);
        databaseConfig.setDatabaseName("Lock");
        databaseConfig.setPackagePrefix("com.bradarix.applock");
        databaseConfig.addTable(LockTable.class.getSimpleName());

        DatabaseManager.getInstance(this.appContext).initHelper();

        this.lockDatabase = new LockTable(this.appContext);
        // The table name in the query comes from the first entry of getColumns.
        String query = "select * from " + lockDatabase.getColumns()[0];
        queryRows = lockDatabase.queryAll(query);

        DatabaseManager.getInstance(this.appContext).close();

        Iterator rowIterator = queryRows.iterator();
        while (rowIterator.hasNext()) {
            String packageName = (String) rowIterator.next();
            LockedApp lockedApp = new LockedApp();
            lockedApp.packageName = packageName;
            lockedApp.state = 256;
            lockedApps.add(lockedApp);
        }
    }

    /**
     * Binder stub handed to bound clients. checkPackage marks a package unlocked, and lockAll
     * relocks through resetUnlockedPackage.
     */
    private class AppLockBinder extends ILockService.Stub {

        @Override
        public void addPackage(String packageName) {
            AppLockService.this.addPackage(packageName);
        }

        @Override
        public void removePackage(String packageName) {
            AppLockService.this.removePackage(packageName);

        }

        @Override
        public void checkPackage(String packageName) {
            AppLockService.this.unlockPackage(packageName);
        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        @Override
        public void setTimeout(int time) {

        }

        @Override
        public void setMode(int mode) {

        }

        @Override
        public void lockAll() {
            AppLockService.this.resetUnlockedPackage();
        }

        @Override
        public void unlockAll() {

        }

    }

    /**
     * Each pass sleeps 150 ms and finds the foreground package. If that package is listed, not in
     * state 512 and outside any grace period, the pass launches the activity chosen by lockMode
     * and then pauses another 300 ms.
     */
    private void startMonitorThread() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends when running is false, which happens on service destroy or screen
                // off, or when a newer thread has replaced this one.
                while (AppLockService.this.running && monitorThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(150L);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    String topActivityPkgName = null;
                    String topActivityClassName = null;
                    // Lollipop and later read usage stats, which need either the AccessPermission
                    // setting or the usage-stats permission. Older versions read the top task from
                    // ActivityManager instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 已打开使用情况访问权限
                        if (AppLockService.this.settings.getBoolean("AccessPermission", false)
                                ||
                                LockHelper.hasUsageStatsPermission(AppLockService.this.appContext)) {
                            topActivityPkgName = getForegroundPackage();
                            if (topActivityPkgName != null) {
                                // Usage stats give no activity class, so a fixed string is used
                                // only to get past the non-null check below.
                                topActivityClassName = "com.bradarix.test";
                            }
                        }
                    } else {
                        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                        if (tasks != null && tasks.size() > 0) {
                            topActivityPkgName = tasks.get(0).topActivity.getPackageName();
                            topActivityClassName = tasks.get(0).topActivity.getClassName();
                        }
                    }

                    // This app's own package is skipped, so while one of its lock activities is on
                    // top, no state changes.
                    if (topActivityPkgName != null && topActivityClassName != null && !selfPackageName.equals(topActivityPkgName)) {
                        boolean shouldLock = false;
                        LockedApp lockedApp = null;
                        // Only the matching entry decides shouldLock. Every other entry is reset
                        // to 256, so moving to another app forgets an earlier unlock.
                        synchronized (lockedApps) {
                            for (Iterator<LockedApp> it = lockedApps.iterator(); it.hasNext(); ) {
                                LockedApp app = it.next();
                                if (app.packageName.equals(topActivityPkgName)) {
                                    if (app.state == 512)        //如果包在已解锁列表
                                        shouldLock = false;
                                    else {
                                        shouldLock = true;
                                    }
                                    lockedApp = app;
                                    continue;
                                }
                                app.state = 256;
                            }
                        }
                        if (!shouldLock) {
                            continue;
                        }
                        if (shouldLock) {
                            if (lockedApp != null) {
                                // Marked 768 rather than 512, so later passes lock again for as
                                // long as the app stays on top without being unlocked.
                                lockedApp.state = 768;
                            }
                            // A grace period from the delay setting skips the launch. The state
                            // has already been set to 768 by this point.
                            if (isRelockDue())
                                continue;
                            Log.debug(AppLockService.this.tag, "topPckageName = " + topActivityPkgName);

                            AppLockService.this.extras.putString("PackageName", topActivityPkgName);
                            AppLockService.this.extras.putString("ClassName", topActivityClassName);
                            try {

                                // lockMode 3 launches nothing but still takes the 300 ms pause
                                // below.
                                if (lockMode == 1) {
                                    AppLockService.this.lockExceptIntent.putExtras(AppLockService.this.extras);
                                    startActivity(AppLockService.this.lockExceptIntent);
                                } else if (lockMode != 3) {


                                    AppLockService.this.unlockIntent.putExtras(AppLockService.this.extras);
                                    startActivity(AppLockService.this.unlockIntent);
                                }
                                // Adds 300 ms before the next pass after each launch decision.
                                Thread.sleep(300L);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Assigned before start so that the new thread's first loop check already matches;
        // otherwise the thread could exit at once.
        monitorThread = thread;
        thread.start();
    }

    /**
     * Screen on restarts polling only if it had stopped. Screen off resets every app to 256 and
     * stops polling. In SCREEN_LOCK delay mode it also clears the screen grace flag, so
     * isRelockDue stops skipping locks.
     */
    private void registerScreenListener() {

        screenMonitor = new ScreenStateMonitor(appContext);
        screenMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                // running is still true while polling, so a screen-on report during registration
                // does nothing.
                if (!running) {
                    running = true;
                    startMonitorThread();
                }
            }

            @Override
            public void onScreenOff() {
                synchronized (lockedApps) {
                    for (Iterator<LockedApp> it = lockedApps.iterator(); it.hasNext(); ) {
                        LockedApp app = it.next();
                        app.state = 256;
                    }
                }
                running = false;
                if (settings.getInt(PrefKeys.delayExcessKey(), PrefKeys.ExcessDelay.EXIT_APP.ordinal()) ==
                        PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal()) {
                    settings.putBoolean(PrefKeys.delayExcessScreenKey(), false);
                }

            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    /**
     * Marks the foreground package as unlocked if it is in the list, so the first polling pass
     * after startup does not lock the app already in use. It uses the same foreground lookup and
     * permission check as the polling loop.
     */
    private void unlockCurrentApp() {
        String topActivityPkgName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (settings.getBoolean("AccessPermission", false)
                    ||
                    LockHelper.hasUsageStatsPermission(appContext)) {
                topActivityPkgName = getForegroundPackage();
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                topActivityPkgName = tasks.get(0).topActivity.getPackageName();
            }
        }
        if (null != topActivityPkgName) {
            for (Iterator<LockedApp> it = lockedApps.iterator(); it.hasNext(); ) {
                LockedApp app = it.next();
                String packageName = app.packageName;
                if (packageName != null
                        && topActivityPkgName.equals(packageName)) {

                    unlockPackage(packageName);
                }
            }
        }
    }

    /**
     * Returns the package with the latest lastTimeUsed in the last 10 s of usage stats, or null
     * when there are none. Keys are timestamps, so entries with equal times overwrite each other.
     * For example, times 100, 250, 250 return the package of the second 250 entry.
     */
    @SuppressLint("NewApi")
    private String getForegroundPackage() {
        List<UsageStats> usageList = queryUsageStats();
        if (usageList == null || usageList.size() < 0) {
            return null;
        }
        SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
        for (UsageStats usageStats : usageList) {
            runningTask.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (!runningTask.isEmpty()) {
            return runningTask.get(runningTask.lastKey()).getPackageName();
        }
        return null;
    }

    @SuppressLint("NewApi")
    private List queryUsageStats() {
        List queryUsageStats = Collections.EMPTY_LIST;
        long end = System.currentTimeMillis();
        long begin = end - 10000;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);   //Context.USAGE_STATS_SERVICE == "usagestats"
        if (mUsageStatsManager != null) {
            //使用最近查询的策略获得最后启动的APP的包名
            queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, begin, end);
        }
        return queryUsageStats;
    }

    /**
     * Returns true while a grace period from the delay setting is active, which makes the polling
     * loop skip the launch. EXIT_APP never skips. SCREEN_LOCK skips while the screen flag is set.
     * The timed modes skip while the stored time is nonzero and at most 30, 180 or 600 seconds
     * old. Example: with a time stored 20000 ms ago in 30-second mode, 20000 > 30000 is false, so
     * the method returns true. Unrecognised setting values return false.
     */
    private boolean isRelockDue() {
        int typeDelay = settings.getInt
                (PrefKeys.
                        delayExcessKey
                                (), PrefKeys.ExcessDelay.EXIT_APP.ordinal());
        if (typeDelay == PrefKeys.ExcessDelay.EXIT_APP.
                ordinal()) {
            return false;
        }
        // 锁屏
        if (typeDelay == PrefKeys.ExcessDelay.SCREEN_LOCK.ordinal()) {
            boolean isScreen = settings.
                    getBoolean(PrefKeys.delayExcessScreenKey
                            ()
                    , false);
            if (isScreen) {
                return true;
            }
            return false;
        }

        if (typeDelay == PrefKeys.ExcessDelay.TIME_30_SEC.
                ordinal()) {
            long lastTime = settings.getLong
                    (PrefKeys.
                            excessCurTimeKey
                                    (), 0);
            // 0 is the default when no time is stored, which means no grace period.
            if (lastTime == 0) {
                return false;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 30 * 1000) {
                    return false;
                }
                return true;
            }
        }


        if (typeDelay == PrefKeys.ExcessDelay.TIME_3_MIN.
                ordinal()) {
            long lastTime = settings.getLong
                    (PrefKeys.
                            excessCurTimeKey
                                    (), 0);
            if (lastTime == 0) {
                return false;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 180 * 1000) {
                    return false;
                }
                return true;
            }
        }


        if (typeDelay == PrefKeys.ExcessDelay.TIME_10_MIN.
                ordinal()) {
            long lastTime = settings.getLong
                    (PrefKeys.
                            excessCurTimeKey
                                    (), 0);
            if (lastTime == 0) {
                return false;
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 600 * 1000) {
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * appContext is the service itself. This creates lockedApps, which every later step needs. The
     * startForeground with id 0x111 and an empty notification applies only up to Jelly Bean MR1;
     * the helper call covers O and later.
     */
    public void initService() {

        appContext = AppLockService.this;

        activityManager = (ActivityManager)
                appContext.getSystemService(Context.ACTIVITY_SERVICE);

        settings = Prefs.getInstance(AppLockService.this);
        running = true;
        extras = new Bundle();
        selfPackageName = appContext.getPackageName();
        lockedApps = new ArrayList<LockedApp>();

        if (Build.VERSION.SDK_INT <=
                android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(0x111, new Notification());
        }

        // foreground notification with a channel on Build.VERSION_CODES.O and later
        SystemSettingsHelper.startForegroundNotification(appContext, this);
    }

    /**
     * Adds the package in state 256 unless an entry with that name already exists; the scan does
     * not stop at the first match. A null name throws once the list has entries.
     */
    public void addPackage(String packageName) {
        Log.info(tag, "addPackage");
        synchronized (lockedApps) {
            boolean exists = false;
            Iterator<LockedApp> it = lockedApps.iterator();
            while (it.hasNext()) {
                LockedApp lockedApp = it.next();
                if (packageName.equals(lockedApp.packageName)) {
                    exists = true;
                }
            }
            if (!exists) {
                LockedApp lockedApp = new LockedApp();
                lockedApp.packageName = packageName;
                lockedApp.state = 256;
                lockedApps.add(lockedApp);
            }
        }
    }

    /**
     * Moves only the first entry in state 512 back to 768. With several unlocked apps, one call
     * relocks just one of them.
     */
    public void resetUnlockedPackage() {
        Log.info(tag, "resetPakcage");
        synchronized (lockedApps) {
            Iterator<LockedApp> it = lockedApps.iterator();
            while (it.hasNext()) {
                LockedApp app = it.next();
                if (app.state == 512) {
                    app.state = 768;
                    break;
                }
            }
        }
    }

    /**
     * Sets the first matching entry to 512. The polling loop treats that as unlocked until the app
     * leaves the foreground or the screen turns off. Unknown names are ignored.
     */
    public void unlockPackage(String packageName) {
        synchronized (lockedApps) {
            Iterator<LockedApp> it = lockedApps.iterator();
            while (it.hasNext()) {
                LockedApp lockedApp = it.next();
                if (packageName.equals(lockedApp.packageName)) {
                    lockedApp.state = 512;
                    break;
                }
            }
        }
    }

    /**
     * The list is changed during iteration, but break follows at once, so the iterator is never
     * used again and no ConcurrentModificationException is raised.
     */
    public void removePackage(String packageName) {
        synchronized (lockedApps) {
            Iterator<LockedApp> it = lockedApps.iterator();
            while (it.hasNext()) {
                LockedApp lockedApp = it.next();
                if (packageName.equals(lockedApp.packageName)) {
                    lockedApps.remove(lockedApp);
                    break;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
        loadLockedApps();
        startMonitoring();
        unlockCurrentApp();
        startMonitorThread();

        Log.info(tag, "启动应用锁后台服务");
    }

    /**
     * Setting running to false makes the polling thread exit at its next check. The screen monitor
     * is unregistered only if startMonitoring created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT <=
                Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stopForeground(true);
        }

        SystemSettingsHelper.stopForegroundNotification(this);

        this.running = false;

        if (screenMonitor != null) {
            screenMonitor.unregister();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.info(tag, "onStart");
    }

    /**
     * When the password lock or protection setting is off, stopSelf only requests a stop. The
     * method still builds the lock intents and returns START_STICKY. Both intents target this
     * app's activities with FLAG_ACTIVITY_NEW_TASK, which a start from a service needs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info(tag, "onStartCommand");

        Boolean isLockAPK = settings.getBoolean(PrefKeys.setPasswordLockKey(), false);   // 设置密码开关

        Boolean isLockSettings = settings.getBoolean(PrefKeys.protectAppKey(), true);  // 保存锁

        if (!isLockAPK || !isLockSettings) {
            this.stopSelf();
        }

        // lockMode is refreshed on every start command, and the polling loop reads it at each
        // launch.
        this.lockMode = settings.
                getInt(PrefKeys.camouflageTypeKey(), 0);
        this.unlockIntent = new Intent();
        this.unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockHelper.addFlagsForPermission(this.unlockIntent);
        this.unlockIntent.setClassName(getPackageName(),
                AppUnLockActivity.class.getName());
        this.lockExceptIntent = new Intent();
        this.lockExceptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockHelper.addFlagsForPermission(this.lockExceptIntent);
        this.lockExceptIntent.setClassName(getPackageName(),
                LockExceptActivity.class.getName());

        return START_STICKY;
    }
}
