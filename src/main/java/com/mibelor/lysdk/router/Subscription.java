/*
 * Binds a subscriber object to one SubscriberMethod, with a volatile active flag that starts true
 * so a change made on one thread is seen by others. Two subscriptions are equal when they hold the
 * very same subscriber instance and equal methods.
 */
package com.mibelor.lysdk.router;

final class Subscription {
    public final Object subscriber;
    public final SubscriberMethod subscriberMethod;
    public volatile boolean active;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
        active = true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Subscription) {
            Subscription other = (Subscription) o;
            // Reference comparison: two distinct subscribers that are equals() to each other still
            // form different subscriptions.
            return subscriber == other.subscriber
                    && subscriberMethod.equals(other.subscriberMethod);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals on the subscriber part, since the same instance always yields the
        // same hashCode.
        return subscriber.hashCode() + subscriberMethod.methodKey.hashCode();
    }


}
