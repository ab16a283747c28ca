package b;

import b.h.c;

import java.util.concurrent.TimeUnit;

public abstract class e_2 {
    // allowed clock drift or adjustment, 15 minutes unless set by the system property
    static final long a = TimeUnit.MINUTES.toNanos(Long.getLong("rx.scheduler.drift-tolerance", 15L));

    public long b() {
        return System.currentTimeMillis();
    }

    public abstract a_2 a();

    public abstract static class a_2 implements g_2 {
        /**
         * Runs action at a fixed rate. With an initial delay of 2 s and a period of 1 s, runs are
         * due at start+2 s, start+3 s, start+4 s, and so on.
         */
        public g_2 a(final b.c.a_2 action, long initialDelay, long period, TimeUnit unit) {

            final long periodInNanos = unit.toNanos(period);
            final long startInNanos = TimeUnit.MILLISECONDS.toNanos(a());
            final long firstNowNanos = startInNanos + unit.toNanos(initialDelay);

            final c mainSubscription = new c();

            final b.c.a_2 justSchedulingAction = new b.c.a_2() {
                // how many times the action has run
                long a;
                // time of the previous run
                long b_4 = startInNanos;
                // base time of the fixed-rate schedule
                long c = firstNowNanos;

                @Override
                public void a() {
                    // Once mainSubscription.c() is true, the action no longer runs or reschedules.
                    if (!mainSubscription.c()) {
                        action.a();
                        long nowNanos = TimeUnit.MILLISECONDS.toNanos(a_2.this.a());

                        long nextTickTime;
                        // The fixed rate is kept only if now is no earlier than the previous run
                        // minus the tolerance, and earlier than the previous run plus one period
                        // plus the tolerance.
                        if (e_2.a + nowNanos >= b_4 && nowNanos < b_4 + periodInNanos + e_2.a) {
                            // Run n is due at c + n * period, so a late run does not push back
                            // later ones.
                            nextTickTime = c + (++a * periodInNanos);
                        } else {
                            // run late or clock moved: restart the fixed rate from now
                            nextTickTime = periodInNanos + nowNanos;
                            // c is moved so that c + a * period equals nextTickTime. Later runs
                            // follow the new rate.
                            c = nextTickTime - periodInNanos * (++a);
                        }
                        // remember the nowNanos
                        b_4 = nowNanos;
                        // actual scheduling
                        mainSubscription.a(a_2.this.a(this, nextTickTime - nowNanos, TimeUnit.NANOSECONDS));
                    }
                }
            };
            // The first run's handle goes into s, which is already held by mainSubscription.
            c s = new c();
            mainSubscription.a(s);
            s.a(a(justSchedulingAction, initialDelay, unit));
            return mainSubscription;
        }

        public long a() {
            return System.currentTimeMillis();
        }

        public abstract g_2 a(b.c.a_2 action);

        public abstract g_2 a(b.c.a_2 action, long delayTime, TimeUnit unit);
    }
}
