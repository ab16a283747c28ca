package com.seldetec.up.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper, its clock following real time, until a condition holds: network and Rx
 * threads post their results there, and pages poll on timers.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // The timeout is 10 s of wall clock, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling 10 ms of looper time and then sleeping 10 ms keeps the two clocks roughly in
            // step, and gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            // The condition is always checked once after the deadline passes, before the wait
            // fails.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }
}
