package b;

import b.d.d.i;

public abstract class f_2<T> implements c_2<T>, g_2 {

    private d_2 c_3;
    // number of requested items; Long.MIN_VALUE while nothing has been requested
    private long d_3 = Long.MIN_VALUE;
    private final f_2<?> b_4;
    private final i a;

    protected f_2(f_2<?> parent, boolean shareSubscriptions) {
        this.b_4 = parent;
        // When shared, this instance and its parent use the same i, so b() and c() act on both.
        this.a = (shareSubscriptions && parent != null) ? parent.a : new i();
    }

    protected f_2() {
        this(null, false);
    }

    protected f_2(f_2<?> parent) {
        this(parent, true);
    }

    public final void a(g_2 s) {
        a.a(s);
    }

    @Override
    public final void b() {
        a.b();
    }

    @Override
    public final boolean c() {
        return a.c();
    }

    public void d() {
    }

    /**
     * A request of 0 is allowed and a negative one throws. Before a producer is set, requests are
     * only summed.
     */
    protected final void a(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }

        // if a producer is set the request goes to it,
        // otherwise the requested count grows by n
        d_2 producerToRequestFrom;
        synchronized (this) {
            if (c_3 != null) {
                producerToRequestFrom = c_3;
            } else {
                b(n);
                return;
            }
        }
        // The producer is called after the lock is released.
        producerToRequestFrom.a(n);
    }

    private void b(long n) {
        if (d_3 == Long.MIN_VALUE) {
            d_3 = n;
        } else {
            // The sum saturates instead of wrapping. For example, Long.MAX_VALUE - 1 plus 5 would
            // go negative, so it becomes Long.MAX_VALUE.
            final long total = d_3 + n;
            // check if overflow occurred
            if (total < 0) {
                d_3 = Long.MAX_VALUE;
            } else {
                d_3 = total;
            }
        }
    }

    /**
     * The producer is stored even when it is passed to the parent. With no parent and nothing
     * requested, it is asked for Long.MAX_VALUE.
     */
    public void a(d_2 producer) {
        long toRequest;
        boolean passToParent = false;
        synchronized (this) {
            toRequest = d_3;
            c_3 = producer;
            if (b_4 != null && toRequest == Long.MIN_VALUE) {
                // nothing requested here yet, so the parent takes the producer
                passToParent = true;
            }
        }
        // do after releasing lock
        if (passToParent) {
            b_4.a(c_3);
        } else {
            if (toRequest == Long.MIN_VALUE) {
                c_3.a(Long.MAX_VALUE);
            } else {
                c_3.a(toRequest);
            }
        }
    }
}
