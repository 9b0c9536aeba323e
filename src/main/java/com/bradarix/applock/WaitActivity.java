/*
 * Blocks unlocking after too many wrong attempts. The stored wrong count picks a wait from
 * punishmentDurations, and the time since the stored "punishmentTime" is subtracted from it. The
 * rest is counted down once a second on a background thread, which posts formatted text through
 * timerHandler to the subtitle. When the wait runs out, or none applies, endPunishment clears the
 * punishment flag and opens AppUnLockActivity with the original extras. onStop halts the countdown
 * through running and remainingSeconds, and onRestart recomputes the remaining time from the clock
 * and starts a fresh thread.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import app.fileguard.Log;
import com.bradarix.applock.util.LockHelper;

/**
 * 操作错误次数过多后，再此等待
 */
public class WaitActivity extends BaseActivity {


    /**
     * 剩余秒
     */
    private volatile int remainingSeconds;
    /**
     * Wall-clock seconds, taken in loadState and again in onRestart; the elapsed wait is measured
     * against this value.
     */
    private long nowSeconds;

    /**
     * 控件
     */
    private TextView titleView;
    private TextView subtitleView;

    /**
     * 错误次数
     */
    private int wrongNumCount;
    /**
     * 当前页值保存
     */
    private Bundle extras;

    /**
     * 时间控制的秒值
     */
    private int[] punishmentDurations = new int[]{
            0, 0, 0, 10, 30, 60, 300, 600, 1800, 60 * 60 * 24};

    /**
     * Cleared by onStop and endPunishment so the countdown thread leaves its loop without ending
     * the punishment a second time.
     */
    private volatile boolean running = true;
    /**
     * The countdown thread in charge. A thread left from before onStop ends once it sees another.
     */
    private volatile Thread countdownThread;
    //倒计时handler
    private Handler timerHandler = new Handler() {
        // Runs on the thread that created the activity, so the countdown thread changes the
        // subtitle only through messages sent here.
        @Override
        public void handleMessage(Message msg) {
            subtitleView.setText(String.valueOf(msg.obj));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_wait);
        setStatusBarColor(R.color.wait_color);
        loadState();
        initViews();
    }

    /**
     * 加载数据
     */
    private void loadState() {
        //获取已经锁得密码打开错误次数
        wrongNumCount = preferences.getInt("wrongNum", 0);
        //当前时间
        nowSeconds = System.currentTimeMillis() / 1000;
        //获取传入的参数
        extras = getIntent().getExtras();
    }

    /**
     * 恢复惩罚倒计时
     */
    private void resumePunishment() {
        //获取惩罚弹出的时间
        long old = preferences.getLong("punishmentTime", 0L);

        //如果时间小于当前时间
        if (old <= nowSeconds) {
            // Seconds elapsed since the punishment was stored; a stored time in the future skips
            // straight to endPunishment below.
            int seconds = (int) (nowSeconds - old);
            //错误次数超过惩罚时间表的长度
            if (wrongNumCount > punishmentDurations.length || wrongNumCount < 1) {
                // Counts outside 1 to 10 have no table entry, so the wait ends at once.
                endPunishment();
                return;
            }
            // A count of n waits punishmentDurations[n-1] seconds: counts 1 to 3 wait 0, count 5
            // waits 60, and count 10 waits a day. For count 5 stored 15 seconds ago, 45 seconds
            // remain and show as 00:45.
            int punishment = punishmentDurations[wrongNumCount - 1];
            // A wait that is already over ends right away. For the zero-second tiers only an
            // elapsed 0 reaches the countdown, which then ends at once.
            if (seconds <= punishment) {
                int punishSeconds = punishment - seconds;
                if (punishSeconds > punishment) {
                    punishSeconds = punishment;
                }

                // Same formatting as showCountdown: MM:SS under an hour, otherwise H:MM:SS, with
                // minutes and seconds padded to two digits.
                int h = (punishSeconds / 3600);
                int m = (punishSeconds % 3600) / 60;
                int s = (punishSeconds % 3600) % 60;
                StringBuffer text = new StringBuffer();
                if (h <= 0) {
                    if (m > 9) {
                        text.append(m).append(":");
                        if (s <= 9) {
                            text.append(0);
                        }
                    } else {
                        text.append(0).append(m).append(":");
                        if (s <= 9) {
                            text.append(0);
                        }
                    }
                } else {
                    text.append(h).append(":");
                    if (m > 9) {
                        text.append(m).append(":");
                        if (s <= 9) {
                            text.append(0);
                        }
                    } else {
                        text.append(0).append(m).append(":");
                        if (s <= 9) {
                            text.append(0);
                        }
                    }
                }
                text.append(s);
                Message msg = timerHandler.obtainMessage();
                msg.obj = text.toString();
                timerHandler.sendMessage(msg);
                // The thread counts down from this value, one tick a second.
                remainingSeconds = punishSeconds;
                startCountdownThread();
                return;
            }
        }
        endPunishment();
    }

    /**
     * 获取采集的信息，把错误次数显示出来
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.wait_title);
        subtitleView = (TextView) findViewById(R.id.wait_subtitle2);
        titleView.setText(resources.getString(R.string.error_num_txt1) + " " +
                wrongNumCount + " " + resources.getString(R.string.error_num_txt2));
        resumePunishment();
    }

    private void showCountdown(int seconds) {
        // Examples: 45 gives 00:45, 605 gives 10:05 and 86400 gives 24:00:00.
        int h = (seconds / 3600);
        int m = (seconds % 3600) / 60;
        int s = (seconds % 3600) % 60;

        StringBuffer text = new StringBuffer();

        if (h <= 0) {
            if (m > 9) {
                text.append(m).append(":");
                if (s <= 9) {
                    text.append(0);
                }
            } else {
                text.append(0).append(m).append(":");
                if (s <= 9) {
                    text.append(0);
                }
            }
        } else {
            text.append(h).append(":");
            if (m > 9) {
                text.append(m).append(":");
                if (s <= 9) {
                    text.append(0);
                }
            } else {
                text.append(0).append(m).append(":");
                if (s <= 9) {
                    text.append(0);
                }
            }
        }
        text.append(s);
        Message msg = timerHandler.obtainMessage();
        msg.obj = text.toString();
        // Called from the countdown thread, so the text goes through timerHandler instead of
        // touching the view directly.
        timerHandler.sendMessage(msg);


    }

    private void startCountdownThread() {
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // endPunishment clears running, so the outer loop does not repeat once the wait
                // ends. A replaced thread fails the identity check and exits without ending the
                // punishment.
                while (running && countdownThread == Thread.currentThread()) {
                    while (remainingSeconds > 0 && countdownThread == Thread.currentThread()) {
                        // Decrements before showing, so after the 00:45 set by resumePunishment
                        // the first tick shows 00:44.
                        remainingSeconds -= 1;
                        showCountdown(remainingSeconds);
                        Log.debug("time", "" + remainingSeconds);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reaching zero while still current and running ends the wait. After onStop,
                    // remainingSeconds of -1 breaks the inner loop and this check skips the end.
                    if (running && countdownThread == Thread.currentThread()) {
                        endPunishment();
                    }
                }
            }
        });
        countdownThread.start();
    }

    private void endPunishment() {
        // Only the last tier, ten or more wrong attempts, resets the count; lower counts are kept
        // as stored.
        if (wrongNumCount >= 10) {
            preferences.putInt("wrongNum", 0);
        }
        preferences.putBoolean("isPunishment", false);
        running = false;
        // A value of -1 stops the inner loop of any running countdown thread.
        remainingSeconds = -1;

        Intent intent = new Intent(context, AppUnLockActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }


    /**
     * onStop ended the countdown; on return it goes on from the stored punishment time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        running = true;
        // Time spent stopped counts toward the wait, because the remaining time is recomputed from
        // the stored punishment time.
        nowSeconds = System.currentTimeMillis() / 1000;
        resumePunishment();
    }

    @Override
    protected void onStop() {
        running = false;
        remainingSeconds = -1;
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back or home sends the user to the home screen and finishes this activity; a new
            // instance recomputes the wait from the stored time.
            LockHelper.goToHome(context);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
