/*
 * Counts down on the main looper with a message that reschedules itself. start resets the
 * remaining time and resumes only if runAtStart is set. resume fixes an end time from the
 * remaining time, and pause stores what is left and drops pending ticks. cancel stops the timer
 * until the next start.
 */
package com.seldetec.up.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A count-down on the main thread that can be paused and resumed: onTick every interval with the
 * time left, onFinish at the end, onCancel when cancelled. With runAtStart false, start() leaves
 * it paused until resume().
 */
public abstract class PausableCountDownTimer {
    private static final int MSG_TICK = 1;

    private final long millisInFuture;
    private final long countDownInterval;
    private final boolean runAtStart;
    private long stopTimeInFuture;
    private long timeLeftWhilePaused;
    private boolean running;
    private boolean cancelled;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A tick already queued when pause or cancel ran is dropped here by the running flag.
            if (!running) {
                return;
            }
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(left);
                // Waits the interval or the time left, whichever is smaller. With 2500 ms left and
                // a 1000 ms interval, ticks report 2500, 1500 and 500, then onFinish follows.
                sendEmptyMessageDelayed(MSG_TICK, Math.min(countDownInterval, left));
            }
        }
    };

    public PausableCountDownTimer(long millisInFuture, long countDownInterval, boolean runAtStart) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.runAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public abstract void onCancel();

    public void start() {
        cancelled = false;
        running = false;
        timeLeftWhilePaused = millisInFuture;
        if (runAtStart) {
            resume();
        }
    }

    public void pause() {
        if (running) {
            // The remainder is stored so resume can rebuild the end time from it, whatever time
            // passed while paused.
            timeLeftWhilePaused = stopTimeInFuture - SystemClock.elapsedRealtime();
            running = false;
            handler.removeMessages(MSG_TICK);
        }
    }

    public void resume() {
        // Does nothing while running or after cancel; only start clears the cancelled flag.
        if (!running && !cancelled) {
            stopTimeInFuture = SystemClock.elapsedRealtime() + timeLeftWhilePaused;
            running = true;
            handler.sendEmptyMessage(MSG_TICK);
        }
    }

    public void cancel() {
        handler.removeMessages(MSG_TICK);
        running = false;
        cancelled = true;
        // onCancel is called on every cancel, even if the timer was not running.
        onCancel();
    }
}
