package rx;

import rx.functions.Action0;
import rx.subscriptions.MultipleAssignmentSubscription;

import java.util.concurrent.TimeUnit;

/**
 * Gives workers that run actions at once, after a delay, or at a fixed rate. Time comes from the
 * wall clock.
 */
public abstract class Scheduler {
    // allowed clock drift or adjustment, 15 minutes unless set by the system property
    static final long CLOCK_DRIFT_TOLERANCE_NANOS = TimeUnit.MINUTES.toNanos(Long.getLong("rx.scheduler.drift-tolerance", 15L));

    /**
     * Wall-clock milliseconds, which can jump forward or back when the system clock is set.
     */
    public long now() {
        return System.currentTimeMillis();
    }

    public abstract Worker createWorker();

    public abstract static class Worker implements Subscription {
        /**
         * Runs action at a fixed rate. With an initial delay of 2 s and a period of 1 s, runs are
         * due at start+2 s, start+3 s, start+4 s, and so on.
         */
        public Subscription schedulePeriodically(final Action0 action, long initialDelay, long period, TimeUnit unit) {

            // Timing is kept in nanoseconds. now() gives milliseconds, so times move in steps of
            // 1,000,000 ns.
            final long periodInNanos = unit.toNanos(period);
            final long firstNowNanos = TimeUnit.MILLISECONDS.toNanos(now());
            // The first run is due initialDelay after now. For example, now 10 s and delay 2 s
            // give 12 s.
            final long firstStartInNanos = firstNowNanos + unit.toNanos(initialDelay);

            final MultipleAssignmentSubscription mainSubscription = new MultipleAssignmentSubscription();

            final Action0 justSchedulingAction = new Action0() {
                // how many times the action has run
                long count;
                // time of the previous run
                long lastNowNanos = firstNowNanos;
                // base time of the fixed-rate schedule
                long startInNanos = firstStartInNanos;

                @Override
                public void call() {
                    // Once mainSubscription.isUnsubscribed() is true, the action no longer runs or reschedules.
                    if (!mainSubscription.isUnsubscribed()) {
                        action.call();
                        long nowNanos = TimeUnit.MILLISECONDS.toNanos(Worker.this.now());

                        // Example with start 2 s and period 1 s: a run at 3.2 s, 0.2 s late, sets
                        // the next one for 4 s, 0.8 s away. A run 16 minutes after the previous
                        // one starts a new rate, with the next run due 1 s later.
                        long nextTickTime;
                        // The fixed rate is kept only if now is no earlier than the previous run
                        // minus the tolerance, and earlier than the previous run plus one period
                        // plus the tolerance.
                        if (CLOCK_DRIFT_TOLERANCE_NANOS + nowNanos >= lastNowNanos && nowNanos < lastNowNanos + periodInNanos + CLOCK_DRIFT_TOLERANCE_NANOS) {
                            // Run n is due at startInNanos + n * period, so a late run does not push back
                            // later ones.
                            nextTickTime = startInNanos + (++count * periodInNanos);
                        } else {
                            // run late or clock moved: restart the fixed rate from now
                            nextTickTime = periodInNanos + nowNanos;
                            // startInNanos is moved so that startInNanos + count * period equals nextTickTime. Later runs
                            // follow the new rate.
                            startInNanos = nextTickTime - periodInNanos * (++count);
                        }
                        // remember the nowNanos
                        lastNowNanos = nowNanos;
                        // actual scheduling
                        mainSubscription.set(Worker.this.schedule(this, nextTickTime - nowNanos, TimeUnit.NANOSECONDS));
                    }
                }
            };
            // The first run's handle goes into s, which is already held by mainSubscription.
            MultipleAssignmentSubscription s = new MultipleAssignmentSubscription();
            mainSubscription.set(s);
            // The first run uses initialDelay in the caller's unit. Later runs are scheduled in
            // nanoseconds as nextTickTime - nowNanos.
            s.set(schedule(justSchedulingAction, initialDelay, unit));
            // Each rescheduled run's handle replaces the one held here. Unsubscribing this stops
            // the pending run and every later one.
            return mainSubscription;
        }

        /**
         * schedulePeriodically reads this clock, not Scheduler.now().
         */
        public long now() {
            return System.currentTimeMillis();
        }

        public abstract Subscription schedule(Action0 action);

        /**
         * The delay counts from the call. schedulePeriodically passes it in nanoseconds.
         */
        public abstract Subscription schedule(Action0 action, long delayTime, TimeUnit unit);
    }
}
