package rx;

import rx.internal.util.SubscriptionList;

/**
 * Counts requests until a producer exists. Its SubscriptionList is either its own or shared with a
 * parent.
 */
public abstract class Subscriber<T> implements Observer<T>, Subscription {

    private Producer producer;
    // number of requested items; Long.MIN_VALUE while nothing has been requested
    private long requested = Long.MIN_VALUE;
    /**
     * The parent that gets the producer when nothing was requested here. Null for a root
     * subscriber.
     */
    private final Subscriber<?> subscriber;
    private final SubscriptionList subscriptions;

    protected Subscriber(Subscriber<?> parent, boolean shareSubscriptions) {
        this.subscriber = parent;
        // When shared, this instance and its parent use the same SubscriptionList, so
        // unsubscribe() and isUnsubscribed() act on both.
        this.subscriptions = (shareSubscriptions && parent != null) ? parent.subscriptions : new SubscriptionList();
    }

    protected Subscriber() {
        this(null, false);
    }

    /**
     * Shares the parent's subscriptions, so unsubscribing either one ends both.
     */
    protected Subscriber(Subscriber<?> parent) {
        this(parent, true);
    }

    public final void add(Subscription s) {
        // With shared subscriptions, s joins the parent's list, so unsubscribing the parent also
        // ends s.
        subscriptions.add(s);
    }

    @Override
    public final void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public final boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }

    public void onStart() {
    }

    /**
     * A request of 0 is allowed and a negative one throws. Before a producer is set, requests are
     * only summed.
     */
    protected final void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }

        // if a producer is set the request goes to it,
        // otherwise the requested count grows by n
        Producer producerToRequestFrom;
        // The lock orders this against setProducer. A request either goes to a stored producer or
        // is summed before setProducer reads requested.
        synchronized (this) {
            if (producer != null) {
                producerToRequestFrom = producer;
            } else {
                addToRequested(n);
                return;
            }
        }
        // The producer is called after the lock is released.
        producerToRequestFrom.request(n);
    }

    private void addToRequested(long n) {
        if (requested == Long.MIN_VALUE) {
            // The first request replaces the MIN_VALUE marker. request(0) records 0, so a later
            // setProducer asks the producer for 0 and does not pass it to the parent.
            requested = n;
        } else {
            // The sum saturates instead of wrapping. For example, Long.MAX_VALUE - 1 plus 5 would
            // go negative, so it becomes Long.MAX_VALUE.
            final long total = requested + n;
            // check if overflow occurred
            if (total < 0) {
                requested = Long.MAX_VALUE;
            } else {
                requested = total;
            }
        }
    }

    /**
     * The producer is stored even when it is passed to the parent. With no parent and nothing
     * requested, it is asked for Long.MAX_VALUE.
     */
    public void setProducer(Producer p) {
        long toRequest;
        boolean passToParent = false;
        synchronized (this) {
            toRequest = requested;
            producer = p;
            if (subscriber != null && toRequest == Long.MIN_VALUE) {
                // nothing requested here yet, so the parent takes the producer
                passToParent = true;
            }
        }
        // do after releasing lock
        if (passToParent) {
            // producer here is p, stored just above.
            subscriber.setProducer(producer);
        } else {
            if (toRequest == Long.MIN_VALUE) {
                // MIN_VALUE here means no parent and no request, so the producer is asked for
                // everything.
                producer.request(Long.MAX_VALUE);
            } else {
                producer.request(toRequest);
            }
        }
    }
}
