package rx;

/**
 * Subscriber implements unsubscribe() and isUnsubscribed() by delegating to its SubscriptionList.
 */
public interface Subscription {
    /**
     * Scheduler checks isUnsubscribed() before each periodic run.
     */
    void unsubscribe();

    boolean isUnsubscribed();
}
